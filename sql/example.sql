-- README's example: a source table in the system database and two definitions, one on the
-- system data source (mis2datasource) and one on the data source "demo".
CREATE TABLE IF NOT EXISTS demo_orders (order_id INT PRIMARY KEY, customer VARCHAR(50), amount DECIMAL(10,2), created TIMESTAMP);
MERGE INTO demo_orders VALUES (1, 'Ann', 12.50, TIMESTAMP '2026-01-05 10:00:00'),
    (2, 'Bob', 7.00, TIMESTAMP '2026-01-06 11:30:00'), (3, 'Cid', 30.25, NULL);
MERGE INTO gez_DataSetCacheDefine (CacheDataSetName, Description, CacheDataSetDefine, RefreshStrategy) VALUES
('orders', 'orders of the system data source',
 '{"dataSourceName":"mis2datasource","datasetName":"orders","cacheClass":"com.ixrotor.cache.h2.H2CacheDataSetClass","sql":"SELECT * FROM demo_orders","cacheRowNum":0,"fieldNum":4,"fields":"[ORDER_ID,CUSTOMER,AMOUNT,CREATED]","cacheType":0}',
 '{"refreshTime":600000}'),
('products', 'products of the data source demo',
 '{"dataSourceName":"demo","datasetName":"products","cacheClass":"com.ixrotor.cache.h2.H2CacheDataSetClass","sql":"SELECT * FROM demo_products","cacheRowNum":0,"fieldNum":2,"fields":"[PRODUCT_ID,NAME]","cacheType":0}',
 '{"refreshTime":600000}');
