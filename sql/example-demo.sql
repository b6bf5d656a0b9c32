-- README's example: the source table of the definition "products", in the data source "demo".
CREATE TABLE IF NOT EXISTS demo_products (product_id INT PRIMARY KEY, name VARCHAR(50));
MERGE INTO demo_products VALUES (1, 'pen'), (2, 'ink');
