/*
 * Serves a desktop-scoped admin panel with two sortable, filterable lists: the in-memory log
 * events from LogUtils, and the log files found through the Logback appenders. Each list model
 * keeps its current filter and sort key, and each filter or sort call rebuilds the whole list from
 * the live source. Nothing is loaded until doAfterCompose resets both comboboxes to their first
 * entry and calls update on both models. After that, the text box, the level and type comboboxes
 * and the refresh button each feed one model filter, and the grid's download event streams the
 * chosen file.
 */
package com.lordetia.corp.libs.godoweb.base.composers;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.godoweb.base.entities.LogFile;
import com.lordetia.corp.libs.godoweb.base.entities.LogFileType;
import com.lordetia.corp.libs.springzk.events.EventParam;
import com.lordetia.corp.libs.springzk.scope.DesktopScoped;
import com.lordetia.corp.libs.springzk.spring.Reload;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.util.logging.LogEvent;
import com.lordetia.corp.libs.util.logging.LogUtils;
import com.lordetia.corp.libs.zkcomponents.components.mesh.column.FilteredColumn;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Column;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.FieldComparator;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.ListitemComparator;
import org.zkoss.zul.RowComparator;

@DesktopScoped
public class LogPanelComposer extends ZKModelAwareComposer<Component> {

	private static final long serialVersionUID = 8456878454617477543L;

	@Value("${app.container.log.folder:null}") private String containerLogFolder;
	@Value("${catalina.org.apache.juli.FileHandler.directory:null}") private String catalinaJuliDirectory;
	@Value("${catalina.base:null}") private String catalinaBase;
	@Value("${catalina.home:null}") private String catalinaHome;
	
	/**
	 * Created in init, so they are replaced whenever the composer is built or reloaded.
	 */
	private transient LogModelList model;
	private transient LogFileModelList modelLogFiles;

	/**
	 * Static nested model because it reads only the global LogUtils buffer and its own filter
	 * state.
	 */
	public static class LogModelList extends ListModelList<LogEvent> {
		
		private static final long serialVersionUID = 4267806547626597687L;
		private static final String ALL_LOG_LEVELS = "all";
		
		private String currentTextFilter = "";
		private String currentLevelFilter = ALL_LOG_LEVELS;
		private String currentOrderColumnName = "time";
		private boolean currentOrderAscending = false;
		
		public void sort(Comparator<LogEvent> comparator, boolean ascending) {
			// Only the first field of the sort spec is kept; a spec of "time,level" sorts by time
			// alone.
			this.currentOrderColumnName =  getOrdersFields(comparator)[0];
			this.currentOrderAscending = ascending;
			update();
		}
		
		public void filterByText(String text) {
			if(text == null) {
				this.currentTextFilter = "";
			} else {
				// The filter is lowercased once here, and update lowercases each logger name and
				// message, so matching ignores case.
				this.currentTextFilter = text.toLowerCase();
			}
			update();
		}
		
		public void filterByLevel(String levelName) {
			this.currentLevelFilter = levelName;
			update();
		}
		
		/**
		 * Rebuilds the list rather than filtering it in place, so each call also picks up events
		 * logged since the last call.
		 */
		public void update() {
			
			clear();
			
			List<LogEvent> logs = new LinkedList<LogEvent>();
			
			for(LogEvent log : LogUtils.getLogs()) {
				// An event passes only if both checks hold: a null level or "all" (any case)
				// accepts every level, and a blank text accepts every event. For example, the text
				// "db" with level "all" keeps an event from logger "com.x.DbPool" at any level.
				if(
						(currentLevelFilter == null
						|| ALL_LOG_LEVELS.equalsIgnoreCase(currentLevelFilter)
						|| log.getLevel().equalsIgnoreCase(currentLevelFilter)
						)
						&&
						(StringUtils.isBlank(currentTextFilter)
						|| log.getLoggerName().toLowerCase().contains(currentTextFilter)
						|| log.getMessage().toLowerCase().contains(currentTextFilter))
						) {
					logs.add(log);
				}
			}

			// Sorts by the stored property name, so that name must match a LogEvent property.
			Collections.sort(logs, new FieldComparator(currentOrderColumnName, currentOrderAscending));
			addAll(logs);

		}

		/**
		 * Resolves the sort spec from the three ZK comparator kinds; a FilteredColumn supplies its
		 * own order-by, and other columns fall back to their component id. Any other comparator
		 * leaves the empty string, which splits into a single empty field.
		 */
		private String[] getOrdersFields(Comparator<?> cmpr) {

			String orderBy = "";

			if(cmpr instanceof FieldComparator) {
				orderBy = ((FieldComparator)cmpr).getRawOrderBy();
			} else if(cmpr instanceof RowComparator) {
				Column column = ((RowComparator)cmpr).getColumn();
				if (column instanceof FilteredColumn) {
					orderBy = ((FilteredColumn)column).getOrderBy();
				} else {
					orderBy = column.getId();
				}
			} else if(cmpr instanceof ListitemComparator) {
				Listheader listheader = ((ListitemComparator)cmpr).getListheader();
				if (listheader instanceof FilteredColumn) {
					orderBy = ((FilteredColumn)listheader).getOrderBy();
				} else {
					orderBy = listheader.getId();
				}
			}
			// Only a null spec fails, for example a column or header that has no id and no
			// order-by.
			if (orderBy == null) {
				throw new BadProgrammerException(
						"You've probably forgotten to put the field to sort by in the column! Ex: sort=\"auto($field)\""
				);
			}
			return orderBy.split(",|;");
		}
		
	}

	/**
	 * Inner rather than static because findContainerLogFiles reads the composer's injected folder
	 * settings.
	 */
	public class LogFileModelList extends ListModelList<LogFile> {
		
		private static final long serialVersionUID = -7064049401360821909L;
		
		private static final String ALL_TYPES = "ALL";

		private String currentOrderColumnName = "id";
		private boolean currentOrderAscending = false;
		/**
		 * The composer passes null when no combobox item is selected, which lists every type.
		 */
		private String currentTypeFilter = ALL_TYPES;

		public void sort(Comparator<LogFile> comparator, boolean ascending) {
			this.currentOrderColumnName =  getOrdersFields(comparator)[0];
			this.currentOrderAscending = ascending;
			update();
		}
		
		public void filterByType(String typeFilter) {
			// Null becomes ALL, so selecting nothing lists every type.
			this.currentTypeFilter = typeFilter == null ? ALL_TYPES : typeFilter;
			update();
		}

		public void update() {
			
			clear();
			
			List<LogFile> logFiles = new LinkedList<LogFile>();
			
			LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory(); 
			
			// Visits every logger in the Logback context and every appender each one has, so an
			// appender attached to several loggers is listed once per logger.
			List<Logger> loggers = context.getLoggerList();
			
			// only the first console appender lists the container log files
			boolean consoleLoggerAlreadyFound = false;
			
			for (Logger logger : loggers) {
				
				Iterator<Appender<ILoggingEvent>> it = logger.iteratorForAppenders();								
			
				while(it.hasNext()) {
					
					Appender<ILoggingEvent> appender = it.next();
					
					// RollingFileAppender is a subclass of FileAppender, so it must be tested
					// first; in the other order, rolling appenders would be listed as FILE.
					if (appender instanceof RollingFileAppender) {
						
						// Rolling File
						if(
								currentTypeFilter.equalsIgnoreCase(ALL_TYPES)
								|| currentTypeFilter.equals(LogFileType.ROLLING_GROUP.name())
								) {
							
							RollingFileAppender<ILoggingEvent> rollingAppender = (RollingFileAppender<ILoggingEvent>)appender;
							
							File file = new File(rollingAppender.getFile());
							
							logFiles.add(
									new LogFile(
											appender.getName(),
											LogFileType.ROLLING_GROUP,
											file.getName(),
											file.getAbsolutePath()
										)
								);
						}
						
					} else if (appender instanceof FileAppender) {
													
						// File
						if(
								currentTypeFilter.equalsIgnoreCase(ALL_TYPES)
								|| currentTypeFilter.equals(LogFileType.FILE.name())
								) {
							
							FileAppender<ILoggingEvent> fileAppender = (FileAppender<ILoggingEvent>)appender;
							
							File file = new File(fileAppender.getFile());
							
							logFiles.add(
									new LogFile(
											appender.getName(),
											LogFileType.FILE,
											file.getName(),
											file.getAbsolutePath()
										)
								);
						}
						
					} else if (appender instanceof ConsoleAppender) {
						
						// Container
						if(
							!consoleLoggerAlreadyFound
							&&
							(
								currentTypeFilter.equalsIgnoreCase(ALL_TYPES)
								|| currentTypeFilter.equals(LogFileType.CONTAINER.name())
							)
						) {
							
							consoleLoggerAlreadyFound = true;
							
							for(File file : findContainerLogFiles()) {
								logFiles.add(
									new LogFile(
										"*CONSOLE*",
										LogFileType.CONTAINER,
										file.getName(),
										file.getAbsolutePath()
									)
								);
							}
						}						
					}
				}
			}

			Collections.sort(logFiles, new FieldComparator(currentOrderColumnName, currentOrderAscending));
			addAll(logFiles);
		}

		private List<File> findContainerLogFiles() {

			// Checks both the logs folder and its sibling one level up, under both the home and
			// base settings, plus the two configured folders.
			String[] folderList = new String[]{
				catalinaHome + "/logs",
				catalinaHome + "/../logs",
				catalinaBase + "/logs",
				catalinaBase + "/../logs",
				catalinaJuliDirectory,
				containerLogFolder
			};

			List<File> files = new ArrayList<File>();

			for(String path : folderList) {
				if(path != null) {
					File folder = new File(path);
					if(folder.isDirectory()) {
						// Takes every entry of each folder, subfolders included; an entry is
						// skipped only when an equal File, compared by pathname, is already in the
						// list.
						for(File file : folder.listFiles()) {
							if(!files.contains(file)) {
								files.add(file);
							}
						}
					}
				}
			}

			return files;
		}

		/**
		 * Same resolution as LogModelList.getOrdersFields, applied to the file list's comparators.
		 */
		private String[] getOrdersFields(Comparator<?> cmpr) {

			String orderBy = "";

			if(cmpr instanceof FieldComparator) {
				orderBy = ((FieldComparator)cmpr).getRawOrderBy();
			} else if(cmpr instanceof RowComparator) {
				Column column = ((RowComparator)cmpr).getColumn();
				if (column instanceof FilteredColumn) {
					orderBy = ((FilteredColumn)column).getOrderBy();
				} else {
					orderBy = column.getId();
				}
			} else if(cmpr instanceof ListitemComparator) {
				Listheader listheader = ((ListitemComparator)cmpr).getListheader();
				if (listheader instanceof FilteredColumn) {
					orderBy = ((FilteredColumn)listheader).getOrderBy();
				} else {
					orderBy = listheader.getId();
				}
			}
			if (orderBy == null) {
				throw new BadProgrammerException(
						"You've probably forgotten to put the field to sort by in the column! Ex: sort=\"auto($field)\""
				);
			}
			return orderBy.split(",|;");
		}
	}

	@PostConstruct
	@Reload
	public void init() {
		model = new LogModelList();
		modelLogFiles = new LogFileModelList();
	}
	
	@Wire private Combobox levelComboBox;
	@Wire private Combobox logFileTypeComboBox;
	
	@Override
	public void doAfterCompose(Component component) throws Exception {
		super.doAfterCompose(component);
		// Selects the first entry of each combobox, then fills both models, which stay empty until
		// update is first called.
		levelComboBox.setSelectedIndex(0);
		logFileTypeComboBox.setSelectedIndex(0);
		model.update();
		modelLogFiles.update();
	}
	
	/**
	 * Builds a new formatter on each call, so no formatter is shared between calls.
	 */
	public String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	@Listen("onChanging = #textboxLogsFilter")
	public void search(@EventParam("value") String text) {
		model.filterByText(text);
	}
	
	/**
	 * The refresh button reapplies the current level, which also reloads the event list; the
	 * selected item's component id is used as the level name.
	 */
	@Listen("onClick = #refreshButton; onSelect = #levelComboBox")
	public void updateLogs() {
		if(levelComboBox.getSelectedItem() != null) {
			model.filterByLevel(levelComboBox.getSelectedItem().getId());
		} else {
			model.filterByLevel(null);
		}
	}
	
	@Listen("onDownload = #adminLogFilesGrid")
	public void download(LogFile logFile) throws Exception {
		// Sends the file at the entry's stored absolute path, with no content type given.
		Filedownload.save(new File(logFile.getAbsolutePath()), null);
	}

	@Listen("onSelect = #logFileTypeComboBox")
	public void update() {
		if(logFileTypeComboBox.getSelectedItem() != null) {
			modelLogFiles.filterByType(logFileTypeComboBox.getSelectedItem().getId());
		} else {
			modelLogFiles.filterByType(null);
		}
	}

	public LogModelList getModel() {
		return model;
	}

	public LogFileModelList getModelLogFiles() {
		return modelLogFiles;
	}

}
