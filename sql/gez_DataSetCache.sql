-- Tables of the dataset cache in the system database (the data source named by sys_datasourceName).
CREATE TABLE IF NOT EXISTS gez_DataSetCacheDefine (
    CacheDataSetName VARCHAR(255) PRIMARY KEY,
    Description VARCHAR(1000),
    CacheDataSetDefine VARCHAR(8000) DEFAULT '{}',
    RefreshStrategy VARCHAR(1000) DEFAULT '{}',
    VisitStat VARCHAR(1000) DEFAULT '{}'
);

CREATE TABLE IF NOT EXISTS gez_DataSetCacheManager (
    DataSetHashCode VARCHAR(64) PRIMARY KEY,
    CacheDataSetName VARCHAR(255),
    DSLastModifyTime TIMESTAMP,
    DSLastUpdateTime TIMESTAMP,
    DSLastVisitTime TIMESTAMP,
    IsSystemDS INTEGER DEFAULT 0
);
