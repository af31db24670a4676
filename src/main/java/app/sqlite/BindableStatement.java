/*
 * Buffers SQL bind arguments so they can be applied later to a compiled statement, and recycles
 * instances through a static pool keyed by capacity. obtain reuses the smallest pooled statement
 * whose capacity fits argCount, or allocates a new one. The caller binds values by 1-based
 * position, bindTo replays them, and release returns the instance to the pool. All pool access is
 * synchronized on POOL.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import query.Bindable;
import sqlite.BindTarget;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class BindableStatement implements Bindable, Closeable
{
	/**
	 * Maps capacity to one pooled statement. put replaces any entry with the same capacity, so
	 * releasing two statements of equal capacity keeps only the later one.
	 */
	public static final TreeMap POOL = new TreeMap();
	
	public volatile String sql;
	public int argCount;
	public final int capacity;
	
	public final int[] bindTypes;
	public final long[] longArgs;
	public final double[] doubleArgs;
	public final String[] stringArgs;
	public final byte[][] blobArgs;

	public BindableStatement(int capacity)
	{
		this.capacity = capacity;

		// Each array gets one extra slot because positions are 1-based, as in SQLite, so index 0
		// is never used.
		bindTypes = new int[capacity + 1];
		longArgs = new long[capacity + 1];
		doubleArgs = new double[capacity + 1];
		stringArgs = new String[capacity + 1];
		blobArgs = new byte[capacity + 1][];
	}

	public static BindableStatement obtain(String sql, int argCount)
	{
		synchronized (POOL)
		{
			// ceilingEntry picks the smallest capacity that is at least argCount: with pooled
			// capacities 2 and 8, a request for 3 takes the 8 and removes it from the pool.
			Map.Entry entry = POOL.ceilingEntry(argCount);

			if (entry != null)
			{
				POOL.remove(entry.getKey());
				
				BindableStatement stmt = (BindableStatement)entry.getValue();
				stmt.sql = sql;
				stmt.argCount = argCount;
				
				return stmt;
			}
		}

		BindableStatement stmt = new BindableStatement(argCount);
		stmt.sql = sql;
		stmt.argCount = argCount;
		
		return stmt;
	}
	
	public void bindNull(int position)
	{
		bindTypes[position] = 1;
	}

	public void bindLong(int position, long value)
	{
		bindTypes[position] = 2;
		longArgs[position] = value;
	}

	/**
	 * Argument order here is value then position, unlike bindLong.
	 */
	public void bindString(String value, int position)
	{
		bindTypes[position] = 4;
		stringArgs[position] = value;
	}
	
	@Override
	public void bindTo(BindTarget stmt)
	{
		// Type codes are 1 null, 2 long, 3 double, 4 string and 5 blob; any other value, including
		// the initial 0, binds nothing at that position.
		for (int i = 1; i <= argCount; ++i)
			switch (bindTypes[i])
			{
				case 1:
				stmt.bindNull(i);

				break;

				case 2:
				stmt.bindLong(i, longArgs[i]);

				break;

				case 3:
				((SQLiteProgram)stmt.delegate).bindDouble(i, doubleArgs[i]);

				break;

				case 4:
				stmt.bindString(stringArgs[i], i);

				break;

				case 5:
				stmt.bindBlob(i, blobArgs[i]);

				break;
			}
	}

	@Override
	public String getSql()
	{
		return sql;
	}

	public void release()
	{
		synchronized (POOL)
		{
			POOL.put(capacity, this);

			// Trim the pool by dropping the largest statements.
			if (POOL.size() > 15)
			{
				// When the pool grows past 15 entries, it is cut back to 10 by dropping the
				// largest capacities, so 16 entries lose their 6 largest.
				int size = POOL.size() - 10;

				Iterator iter = POOL.descendingKeySet().iterator();

				while (size-- > 0)
				{
					iter.next();
					iter.remove();
				}
			}
		}
	}

	/**
	 * Does not return the statement to the pool; release does that.
	 */
	@Override
	public void close()
	{

	}
}
