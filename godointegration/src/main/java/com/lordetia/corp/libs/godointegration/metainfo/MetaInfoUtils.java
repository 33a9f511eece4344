/*
 * Flattens a MetaInfoBean into lists of key/value pairs for display: one list for identity and
 * build data, one for memory, one for OS and CPU, and one for threads. Each call builds a fresh
 * list in a fixed insertion order. The metric lists read the bean's live MXBean-backed getters, so
 * their values reflect the moment of the call. Pairs are comparable by key, so a caller can sort a
 * list, but the methods here never sort.
 */
package com.lordetia.corp.libs.godointegration.metainfo;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

public class MetaInfoUtils {

	/**
	 *
	 * Bean utilizado para simplificar el volcado de parametros en la vista
	 * Se ordenan por la key para que salgan siempre igual
	 *
	 */
	public static class MetaInfoProperty implements Comparable<MetaInfoProperty> {
		private String key;
		private Object value;

		/**
		 * Orders by key with String.compareTo, which is case-sensitive: uppercase "AppName" sorts
		 * before lowercase "cmsBuild". A null key throws NullPointerException.
		 */
		@Override
		public int compareTo( MetaInfoProperty o ) {
			return this.key.compareTo(o.getKey());
		}

		@ConstructorProperties({"key", "value"})
		public MetaInfoProperty(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		public String toString() {
			return key + ": " + value;
		}

		public String getKey() {
			return this.key;
		}

		public Object getValue() {
			return this.value;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

	/**
	 * The start time is added as a Date object rather than text, so its display format is left to
	 * whatever renders the list.
	 */
	public static List<MetaInfoProperty> getMetaInfoSummary(final MetaInfoBean metaInfoBean) {
		List<MetaInfoProperty> entryList = new ArrayList<MetaInfoProperty>();
		entryList.add(new MetaInfoProperty("AppName", metaInfoBean.getAppName()));
		entryList.add(new MetaInfoProperty("AppVersion", metaInfoBean.getAppVersion()));
		entryList.add(new MetaInfoProperty("AppLdapName", metaInfoBean.getAppLdapName()));

		// Hudson/jenkins
		entryList.add(new MetaInfoProperty("hudsonBuild", metaInfoBean.getHudsonBuild()));

		// CMS
		entryList.add(new MetaInfoProperty("cmsBuild", metaInfoBean.getCmsBuild()));

		// MAATV5
		entryList.add(new MetaInfoProperty("maatv5Name", metaInfoBean.getMaatv5Name()));
		entryList.add(new MetaInfoProperty("maatv5AutoTagging", metaInfoBean.getMaatv5AutoTagging()));

		// Fecha arranque
		entryList.add(new MetaInfoProperty("Start time", metaInfoBean.getStartTime()));

		return entryList;
	}

	public static List<MetaInfoProperty> getMemoryInformation(final MetaInfoBean metaInfoBean) {
		// Byte counts are integer-divided by 1,048,576, which truncates: 3,500,000 bytes shows as
		// "3Mb".
		final int mb = 1024*1024;

		List<MetaInfoProperty> entryList = new ArrayList<MetaInfoProperty>();
		entryList.add( new MetaInfoProperty("Free heap memory", metaInfoBean.getHeapMemoryFree()/ mb + "Mb"));
		entryList.add(new MetaInfoProperty("Used heap memory", metaInfoBean.getHeapMemoryUsed()/mb + "Mb"));
		entryList.add(new MetaInfoProperty("Max heap memory", metaInfoBean.getHeapMemoryMax()/mb + "Mb"));
		entryList.add( new MetaInfoProperty("Commited heap memory", metaInfoBean.getHeapMemoryCommitted()/mb + "Mb"));

		entryList.add( new MetaInfoProperty("Free non-Heap memory", metaInfoBean.getNonHeapMemoryFree()/mb + "Mb"));
		entryList.add( new MetaInfoProperty("Used non-Heap memory", metaInfoBean.getNonHeapMemoryUsed()/mb + "Mb"));
		entryList.add( new MetaInfoProperty("Max non-Heap memory", metaInfoBean.getNonHeapMemoryMax()/mb + "Mb"));
		entryList.add( new MetaInfoProperty("Commited non-Heap memory", metaInfoBean.getNonHeapMemoryCommitted()/mb + "Mb"));

		return entryList;
	}

	public static List<MetaInfoProperty> getCPUInformation(final MetaInfoBean metaInfoBean) {
		List<MetaInfoProperty> entryList = new ArrayList<MetaInfoProperty>();
		entryList.add( new MetaInfoProperty("Operating System", metaInfoBean.getOperatingSystemName() ));
		entryList.add( new MetaInfoProperty("Version", metaInfoBean.getOperatingSystemVersion() ));
		// The processor count is stored as a boxed Integer rather than formatted text, unlike the
		// memory entries.
		entryList.add( new MetaInfoProperty("Available Processors", metaInfoBean.getAvailableProcessors() ));
		entryList.add( new MetaInfoProperty("System Load Average (last minute)", metaInfoBean.getSystemLoadAverage()+"%" ));

		return entryList;
	}

	/**
	 * Thread counts are stored as boxed Integers: the live count is the current one, and the peak
	 * is the highest since the JVM started or the peak was last reset.
	 */
	public static List<MetaInfoProperty> getThreadsInformation(final MetaInfoBean metaInfoBean) {
		List<MetaInfoProperty> entryList = new ArrayList<MetaInfoProperty>();
		entryList.add( new MetaInfoProperty("Live threads", metaInfoBean.getThreadCount() ));
		entryList.add( new MetaInfoProperty("Peak", metaInfoBean.getPeakThreadCount() ));

		return entryList;
	}
}
