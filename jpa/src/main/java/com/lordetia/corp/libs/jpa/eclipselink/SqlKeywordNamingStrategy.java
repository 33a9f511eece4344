/*
 * At session setup, walks every entity descriptor and renames in place each table and mapped
 * column whose name Sql.isReservedWord flags. Tables come from the descriptor's table list.
 * Columns come from each mapping's field list and from its single field.
 */
package com.lordetia.corp.libs.jpa.eclipselink;

import com.lordetia.corp.libs.jpa.util.Sql;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.internal.helper.DatabaseTable;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.sessions.Session;
import org.slf4j.LoggerFactory;

/**
 * Appends {@link #SUFFIX} to table and column names that are SQL reserved words.
 */
public class SqlKeywordNamingStrategy implements SessionCustomizer
{

	private static final org.slf4j.Logger log = LoggerFactory.getLogger (SqlKeywordNamingStrategy.class);

	public static final char SUFFIX = '_';

	@Override
	public void customize (final Session session)
	{
		for (final ClassDescriptor descriptor : session.getDescriptors ().values ())
		{
			for (final DatabaseTable table : descriptor.getTables ())
			{
				rename (table);
			}
			for (final DatabaseMapping mapping : descriptor.getMappings ())
			{
				// A mapping may expose a field list, a single field, both or neither, so each is
				// checked for null on its own.
				if (mapping.getFields () != null)
				{
					for (final DatabaseField field : mapping.getFields ())
					{
						rename (field);
					}
				}
				if (mapping.getField () != null)
				{
					rename (mapping.getField ());
				}
			}
		}
	}

	protected void rename (final DatabaseTable table)
	{
		final String oldName = table.getName ();
		if (Sql.isReservedWord (oldName))
		{
			// For example, if Sql flags ORDER, the table becomes ORDER_; names it does not flag
			// are left unchanged.
			final String newName = oldName + SUFFIX;
			table.setName (newName);
			log.debug ("Table for entity {} will be {}", oldName, newName);
		}
	}

	protected void rename (final DatabaseField field)
	{
		final String oldName = field.getName ();
		if (Sql.isReservedWord (oldName))
		{
			final String newName = oldName + SUFFIX;
			field.setName (newName);
			// The column's table name is logged alongside the old and new names so the rename can
			// be traced to its entity.
			log.debug ("Field {} for entity {} will be {}", oldName, field.getTableName (), newName);
		}

	}

}
