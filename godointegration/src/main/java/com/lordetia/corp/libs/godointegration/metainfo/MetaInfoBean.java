/*
 * Holds an application's identity and build metadata, filled in through setters, plus its start
 * time and live JVM readings. Memory, OS and thread figures are not stored: each getter queries
 * the platform MXBeans at call time, so two calls can give different values. The MXBean fields are
 * transient, and readObject reacquires them after deserialization, so a deserialized copy reports
 * on the receiving JVM. equals and hashCode cover only the eight string fields and the start time,
 * never the MXBeans, which keeps the two methods consistent with each other.
 */
package com.lordetia.corp.libs.godointegration.metainfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Contiene la informaci&oacute;n existente relativa a una aplicaci&oacute;n,
 * como su versi&oacute;n, uso de memoria/cpu, o informaci&oacute;n
 * relacionada con la integraci&oacute;n MAATV5.
 * <p>
 * El objetivo de esta clase es poder saber r&aacute;pidamente qu&eacute; est&aacute;
 * desplegado en un servidor de aplicaciones, y qu&eacute; clase de ambiente se
 * est&aacute; ejecutando (Producci&oacute;n, QA, Desarrollo, etc?).
 */
public class MetaInfoBean implements Serializable {
	/** Identificador de serializacion de la clase */
	private static final long serialVersionUID = 5817643352567104929L;

	/** Nombre de la aplicacion */
	private String appName;

	/** Version de la aplicacion */
	private String appVersion;

	/** Perfil utilizado por el servidor de integracion continua (Hudson/Jenkins) */
	private String hudsonEnv;

	/** Build number del servidor de integracion continua (Hudson/Jenkins) */
	private String hudsonBuild;

	/** Revision del sistema de control de versiones (CVS, SVN) */
	private String cmsBuild;

	/** Id de Publicacion de la aplicacion en MAAT (MaatV5) */
	private String maatv5Name;

	/** Indica si la aplicacion es Autotagging (TRUE FALSE) */
	private String maatv5AutoTagging;

	/** Fecha de arranque de la aplicacion */
	private Date startTime;

	/** Valor del memory bean */
	private transient MemoryMXBean memoryMBean = ManagementFactory.getMemoryMXBean();

	/** Valor del operating system bean */
	private transient OperatingSystemMXBean operatingSystemMBean = ManagementFactory.getOperatingSystemMXBean();


	/** Valor del thread bean */
	private transient ThreadMXBean threadMBean = ManagementFactory.getThreadMXBean();
	/**
	 * Directory name of the application; it takes part in equals and hashCode but is left out of
	 * toString.
	 */
	private String appLdapName;

	/**
	 * The transient beans are not serialized: they are taken again for the deserialized bean.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// defaultReadObject must run first to restore the non-transient fields. Field initializers
		// do not run on deserialization, so without the three reassignments below every metric
		// getter would throw NullPointerException.
		in.defaultReadObject();
		memoryMBean = ManagementFactory.getMemoryMXBean();
		operatingSystemMBean = ManagementFactory.getOperatingSystemMXBean();
		threadMBean = ManagementFactory.getThreadMXBean();
	}

	/**
	 * The start time is the moment of construction; setStartTime can later replace it.
	 */
	public MetaInfoBean() {
		startTime = Calendar.getInstance().getTime();
	}

	/**
	 * Returns a copy so callers cannot alter the stored start time; because of the clone, a null
	 * startTime set through setStartTime throws NullPointerException here and therefore also in
	 * equals and hashCode.
	 */
	public Date getStartTime() {
		return (Date) startTime.clone();
	}

	/**
	 * Capitalizes only the first character, so "godo" becomes "Godo"; StringUtils returns null for
	 * a null appName.
	 */
	public String getDisplayName() {
		return StringUtils.capitalize(appName);
	}

	public long getHeapMemoryMax() {
		return memoryMBean.getHeapMemoryUsage().getMax();
	}

	public long getHeapMemoryUsed() {
		return memoryMBean.getHeapMemoryUsage().getUsed();
	}

	/**
	 * Reads two separate MemoryUsage snapshots, so max and used may come from slightly different
	 * moments. When the JVM reports no defined maximum (-1), the result is negative.
	 */
	public long getHeapMemoryFree() {
		return memoryMBean.getHeapMemoryUsage().getMax() - memoryMBean.getHeapMemoryUsage().getUsed();
	}

	public long getHeapMemoryCommitted() {
		return memoryMBean.getHeapMemoryUsage().getCommitted();
	}

	public long getNonHeapMemoryMax() {
		return memoryMBean.getNonHeapMemoryUsage().getMax();
	}

	public long getNonHeapMemoryUsed() {
		return memoryMBean.getNonHeapMemoryUsage().getUsed();
	}

	/**
	 * Same calculation as getHeapMemoryFree over non-heap memory, and an undefined maximum (-1)
	 * again gives a negative value.
	 */
	public long getNonHeapMemoryFree() {
		return memoryMBean.getNonHeapMemoryUsage().getMax() - memoryMBean.getNonHeapMemoryUsage().getUsed();
	}

	public long getNonHeapMemoryCommitted() {
		return memoryMBean.getNonHeapMemoryUsage().getCommitted();
	}

	public String getOperatingSystemName() {
		return operatingSystemMBean.getName();
	}

	public String getOperatingSystemVersion() {
		return operatingSystemMBean.getVersion();
	}

	public int getAvailableProcessors() {
		return operatingSystemMBean.getAvailableProcessors();
	}

	/**
	 * Load average over the last minute as reported by the OS bean; it is negative when the
	 * platform cannot provide it.
	 */
	public double getSystemLoadAverage() {
		return operatingSystemMBean.getSystemLoadAverage();
	}

	public int getThreadCount() {
		return threadMBean.getThreadCount();
	}

	public int getPeakThreadCount() {
		return threadMBean.getPeakThreadCount();
	}

	/**
	 * The host name is resolved again on each call, and a lookup failure yields the literal
	 * "Unknown host" instead of an exception.
	 */
	public String getHostName() {
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			return inetAddress.getHostName();
		} catch (UnknownHostException e) {
			return "Unknown host";
		}
	}

    /**
     * Example: name godo, version 1.2, cmsBuild 345 and hudsonEnv PRO give "godo-1.2 r345
     * env-PRO"; null fields print as "null".
     */
    @Override
	public String toString() {
		return appName
				+ "-"
				+ appVersion
				+ " r"
				+ cmsBuild + " env-" + hudsonEnv;
	}

	public String getAppName() {
		return this.appName;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public String getHudsonBuild() {
		return this.hudsonBuild;
	}

	public String getHudsonEnv() {
		return this.hudsonEnv;
	}

	public String getCmsBuild() {
		return this.cmsBuild;
	}

	public String getAppLdapName() {
		return this.appLdapName;
	}

	public String getMaatv5Name() {
		return this.maatv5Name;
	}

	public String getMaatv5AutoTagging() {
		return this.maatv5AutoTagging;
	}

	public MemoryMXBean getMemoryMBean() {
		return this.memoryMBean;
	}

	public OperatingSystemMXBean getOperatingSystemMBean() {
		return this.operatingSystemMBean;
	}

	public ThreadMXBean getThreadMBean() {
		return this.threadMBean;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setHudsonBuild(String hudsonBuild) {
		this.hudsonBuild = hudsonBuild;
	}

	public void setHudsonEnv(String hudsonEnv) {
		this.hudsonEnv = hudsonEnv;
	}

	public void setCmsBuild(String cmsBuild) {
		this.cmsBuild = cmsBuild;
	}

	public void setAppLdapName(String appLdapName) {
		this.appLdapName = appLdapName;
	}

	public void setMaatv5Name(String maatv5Name) {
		this.maatv5Name = maatv5Name;
	}

	public void setMaatv5AutoTagging(String maatv5AutoTagging) {
		this.maatv5AutoTagging = maatv5AutoTagging;
	}

	/**
	 * Stores the given reference itself, unlike getStartTime, which copies, so a later change to
	 * the passed Date changes this bean's start time.
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Replacing an MXBean changes the source that the derived metric getters read from. Such
	 * replacements are lost on deserialization, which reacquires the platform beans.
	 */
	public void setMemoryMBean(MemoryMXBean memoryMBean) {
		this.memoryMBean = memoryMBean;
	}

	public void setOperatingSystemMBean(OperatingSystemMXBean operatingSystemMBean) {
		this.operatingSystemMBean = operatingSystemMBean;
	}

	public void setThreadMBean(ThreadMXBean threadMBean) {
		this.threadMBean = threadMBean;
	}

	/**
	 * Compares the same nine fields that hashCode uses, with null matching only null. The
	 * other.canEqual(this) check lets a subclass that overrides canEqual refuse equality in both
	 * directions, which keeps equals symmetric.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof MetaInfoBean)) return false;
		MetaInfoBean other = (MetaInfoBean) o;
		if (!other.canEqual(this)) return false;
		Object this$appName = getAppName();
		Object other$appName = other.getAppName();
		if (this$appName == null ? other$appName != null : !this$appName.equals(other$appName)) return false;
		Object this$appVersion = getAppVersion();
		Object other$appVersion = other.getAppVersion();
		if (this$appVersion == null ? other$appVersion != null : !this$appVersion.equals(other$appVersion))
			return false;
		Object this$hudsonBuild = getHudsonBuild();
		Object other$hudsonBuild = other.getHudsonBuild();
		if (this$hudsonBuild == null ? other$hudsonBuild != null : !this$hudsonBuild.equals(other$hudsonBuild))
			return false;
		Object this$hudsonEnv = getHudsonEnv();
		Object other$hudsonEnv = other.getHudsonEnv();
		if (this$hudsonEnv == null ? other$hudsonEnv != null : !this$hudsonEnv.equals(other$hudsonEnv)) return false;
		Object this$cmsBuild = getCmsBuild();
		Object other$cmsBuild = other.getCmsBuild();
		if (this$cmsBuild == null ? other$cmsBuild != null : !this$cmsBuild.equals(other$cmsBuild)) return false;
		Object this$appLdapName = getAppLdapName();
		Object other$appLdapName = other.getAppLdapName();
		if (this$appLdapName == null ? other$appLdapName != null : !this$appLdapName.equals(other$appLdapName))
			return false;
		Object this$maatv5Name = getMaatv5Name();
		Object other$maatv5Name = other.getMaatv5Name();
		if (this$maatv5Name == null ? other$maatv5Name != null : !this$maatv5Name.equals(other$maatv5Name))
			return false;
		Object this$maatv5AutoTagging = getMaatv5AutoTagging();
		Object other$maatv5AutoTagging = other.getMaatv5AutoTagging();
		if (this$maatv5AutoTagging == null ? other$maatv5AutoTagging != null : !this$maatv5AutoTagging.equals(other$maatv5AutoTagging))
			return false;
		// Compared through getStartTime, which clones, so equal timestamps match even though the
		// stored Date objects are distinct.
		Object this$startTime = getStartTime();
		Object other$startTime = other.getStartTime();
		if (this$startTime == null ? other$startTime != null : !this$startTime.equals(other$startTime)) return false;
		return true;
	}

	public boolean canEqual(Object other) {
		return other instanceof MetaInfoBean;
	}

	/**
	 * Folds the nine fields with a multiplier of 31, using 0 for nulls, so beans that are equal by
	 * equals hash equally; int overflow simply wraps.
	 */
	@Override
	public int hashCode() {
		int PRIME = 31;
		int result = 1;
		Object $appName = getAppName();
		result = result * PRIME + ($appName == null ? 0 : $appName.hashCode());
		Object $appVersion = getAppVersion();
		result = result * PRIME + ($appVersion == null ? 0 : $appVersion.hashCode());
		Object $hudsonBuild = getHudsonBuild();
		result = result * PRIME + ($hudsonBuild == null ? 0 : $hudsonBuild.hashCode());
		Object $hudsonEnv = getHudsonEnv();
		result = result * PRIME + ($hudsonEnv == null ? 0 : $hudsonEnv.hashCode());
		Object $cmsBuild = getCmsBuild();
		result = result * PRIME + ($cmsBuild == null ? 0 : $cmsBuild.hashCode());
		Object $appLdapName = getAppLdapName();
		result = result * PRIME + ($appLdapName == null ? 0 : $appLdapName.hashCode());
		Object $maatv5Name = getMaatv5Name();
		result = result * PRIME + ($maatv5Name == null ? 0 : $maatv5Name.hashCode());
		Object $maatv5AutoTagging = getMaatv5AutoTagging();
		result = result * PRIME + ($maatv5AutoTagging == null ? 0 : $maatv5AutoTagging.hashCode());
		Object $startTime = getStartTime();
		result = result * PRIME + ($startTime == null ? 0 : $startTime.hashCode());
		return result;
	}
}
