/*
 * Keeps one lazily compiled statement and hands it to one caller at a time, compiling a fresh
 * statement for any caller that arrives while it is taken. The inUse flag is the only guard:
 * acquire claims it with compareAndSet, and releaseStatement clears it when given the cached
 * instance back. Subclasses supply the SQL through getSql.
 */
package app.sqlite;

import android.database.sqlite.SQLiteDatabase;

import sqlite.BindTarget;
import sqlite.CompiledStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CachedStatement
{
    public volatile CompiledStatement cachedStatement;

    /**
     * Set while the cached statement is handed out. If a caller never calls releaseStatement,
     * every later acquire compiles a new statement.
     */
    public final AtomicBoolean inUse = new AtomicBoolean(false);

    public final SqlDatabase database;

    public CachedStatement(SqlDatabase database)
    {
        this.database = database;
    }

    public abstract String getSql();

    public final CompiledStatement acquire()
    {
        // Checked before the flag is claimed, so a closed database fails without marking the
        // statement as in use.
        database.ensureOpen();

        // Only reuse the statement if it is not in use concurrently.
        if (inUse.compareAndSet(false, true))
        {
            // Compiled only on the first successful claim and kept for all later claims.
            if (cachedStatement == null)
            {
                String sql = getSql();

                database.ensureOpen();
                database.checkAccess();

                BindTarget target = database.openHelper.getDatabase();
                cachedStatement = new CompiledStatement(
                    ((SQLiteDatabase)target.delegate).compileStatement(sql));
            }

            return cachedStatement;
        }

        // Contended path: a separate statement is compiled for this call and is never cached.
        String sql = getSql();

        database.ensureOpen();
        database.checkAccess();

        BindTarget target = database.openHelper.getDatabase();
        return new CompiledStatement(
            ((SQLiteDatabase)target.delegate).compileStatement(sql));
    }

    public final void releaseStatement(CompiledStatement statement)
    {
        // Only the cached instance clears the flag; passing back a freshly compiled statement
        // changes nothing here.
        if (statement == cachedStatement)
            inUse.set(false);
    }
}
