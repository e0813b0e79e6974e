package app.analytics.ipc.core.db;

/**
 * A row of a table named by @Table; fields marked @Column are its columns, @Persist fields are
 * kept only in memory.
 */
public abstract class BaseModel {
    @app.analytics.ipc.core.db.annotation.Column("_id")
    public long _id = -1;
}
