/*
 * Times the queries EclipseLink runs through this profiler and keeps, per SQL text, an execution
 * count and total nanoseconds, plus overall totals. profileExecutionOfQuery wraps the real
 * execution, measures it with System.nanoTime and passes the duration to addExecution.
 * addExecution updates the per-query QueryStats and the global counters under the class lock. The
 * static getters and getDump read those shared figures, and clear resets them.
 */
package com.lordetia.corp.libs.jpa.eclipselink;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.persistence.internal.sessions.AbstractRecord;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionProfiler;

public class QueryStatsProfiler implements SessionProfiler
{

	/**
	 * Per-SQL accumulator with no lock of its own. Its counters change only from the outer
	 * addExecution, while the class lock is held.
	 */
	public class QueryStats implements Comparable<QueryStats>
	{

		private final String query;
		private int executions = 0;
		private long nanos = 0L;

		public void addExecution (final long nanos)
		{
			this.executions++;
			this.nanos += nanos;
		}

		public long getTime (final TimeUnit unit)
		{
			return unit.convert (this.nanos, TimeUnit.NANOSECONDS);
		}

		public long getAverageTime (final TimeUnit unit)
		{
			// TimeUnit.convert truncates before the division: 3 executions totalling 4,500,000 ns
			// give 4 ms total in MILLISECONDS and 4 / 3 = 1 ms average. Zero executions give 0.
			return this.executions > 0 ? getTime (unit) / this.executions : 0L;
		}

		@Override
		public int compareTo (final QueryStats o)
		{
			// Orders by SQL text, so getDump lists queries in String order.
			return this.query.compareTo (o.query);
		}

		@ConstructorProperties ("query")
		public QueryStats (final String query)
		{
			this.query = query;
		}

		public String getQuery ()
		{
			return this.query;
		}

		public int getExecutions ()
		{
			return this.executions;
		}
	}

	/**
	 * The totals are static, so they are shared across all profiler instances and sessions until
	 * clear() is called. The map and counters are read and written under the class's lock.
	 */
	private static final Map<String, QueryStats> statsMap = new HashMap<> ();
	private static int executions = 0;
	private static long nanos = 0L;

	public static synchronized long getTime (final TimeUnit unit)
	{
		return unit.convert (QueryStatsProfiler.nanos, TimeUnit.NANOSECONDS);
	}

	public static synchronized long getAverageTime (final TimeUnit unit)
	{
		// Same truncation as in QueryStats: the total is converted to the unit first, then divided
		// by the execution count.
		return QueryStatsProfiler.executions > 0 ? QueryStatsProfiler.getTime (unit)
				/ QueryStatsProfiler.executions
				: 0L;
	}

	public static synchronized void clear ()
	{
		QueryStatsProfiler.statsMap.clear ();
		QueryStatsProfiler.executions = 0;
		QueryStatsProfiler.nanos = 0L;
	}

	protected void addExecution (final DatabaseQuery query, final long nanos)
	{
		final String sql = query.getSQLString ();
		// Queries with no SQL string are not counted at all, neither per query nor in the totals.
		if (sql == null)
		{
			return;
		}

		// The lookup, the insert and both totals change in one locked block. The static
		// synchronized methods use the same lock, so readers never see a count without its time.
		synchronized (QueryStatsProfiler.class)
		{
			QueryStats stats = statsMap.get (sql);
			if (stats == null)
			{
				stats = new QueryStats (sql);
				statsMap.put (sql, stats);
			}
			stats.addExecution (nanos);
			QueryStatsProfiler.executions++;
			QueryStatsProfiler.nanos += nanos;
		}
	}

	public static synchronized String getDump (final TimeUnit unit)
	{
		final ArrayList<QueryStats> list = new ArrayList<> (QueryStatsProfiler.statsMap.values ());
		Collections.sort (list);
		final Formatter fmt = new Formatter (new StringBuilder ());
		try
		{
			for (final QueryStats s : list)
			{
				// One line per SQL: execution count, total time and average time in the given
				// unit, then the query text.
				fmt.format ("%5dex %8dt %5dt/ex - %s\n", s.getExecutions (), s.getTime (unit), s.getAverageTime (unit),
						s.getQuery ());
			}
			return fmt.out ().toString ();
		}
		finally
		{
			fmt.close ();
		}
	}

	@Override
	public Object profileExecutionOfQuery (final DatabaseQuery query, final Record row, final AbstractSession session)
	{
		final long t = System.nanoTime ();
		// If the execution throws, the exception propagates and no timing is recorded.
		final Object result = session.internalExecuteQuery (query, (AbstractRecord) row);
		this.addExecution (query, System.nanoTime () - t);
		return result;
	}

	@Override
	public int getProfileWeight ()
	{
		return SessionProfiler.NORMAL;
	}

	/**
	 * The remaining SessionProfiler callbacks do nothing, so operation-level events are not
	 * tracked.
	 */
	@Override
	public void endOperationProfile (final String operationName)
	{
	}

	@Override
	public void endOperationProfile (final String operationName, final DatabaseQuery query, final int weight)
	{
	}

	@Override
	public void setSession (final Session session)
	{
	}

	@Override
	public void startOperationProfile (final String operationName)
	{
	}

	@Override
	public void startOperationProfile (final String operationName, final DatabaseQuery query, final int weight)
	{
	}

	@Override
	public void update (final String operationName, final Object value)
	{
	}

	@Override
	public void occurred (final String operationName)
	{
	}

	@Override
	public void occurred (final String operationName, final DatabaseQuery query)
	{
	}

	@Override
	public void setProfileWeight (final int weight)
	{
	}

	@Override
	public void initialize ()
	{
	}

	public static Map<String, QueryStats> getStatsMap ()
	{
		return statsMap;
	}

	public static synchronized int getExecutions ()
	{
		return executions;
	}

}
