/*
 * Base class for a Spring configuration that builds a JPA stack on EclipseLink: a pooled c3p0
 * DataSource, a container EntityManagerFactory that scans the entity packages, a
 * JpaTransactionManager bound to that factory, and a post-processor that receives the repository
 * classes found by scanning. Subclasses supply the connection and the package lists. Spring calls
 * afterPropertiesSet, which runs configure, so a subclass calls setConnection and the optional
 * setters there. The @Bean methods then read the fields set by those calls.
 */
package com.lordetia.corp.libs.jpa;

import com.lordetia.corp.libs.jpa.eclipselink.DdlGeneration;
import com.lordetia.corp.libs.jpa.eclipselink.Logger;
import com.lordetia.corp.libs.jpa.eclipselink.QueryStatsProfiler;
import com.lordetia.corp.libs.jpa.eclipselink.SqlKeywordNamingStrategy;
import com.lordetia.corp.libs.jpa.factory.RepositoryFactoryPostProcessor;
import com.lordetia.corp.libs.jpa.factory.RepositoryScanner;
import com.lordetia.corp.libs.jpa.util.Sql;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import lombok.SneakyThrows;

import org.eclipse.persistence.config.SessionCustomizer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.orm.jpa.vendor.EclipseLinkJpaVendorAdapter;

/**
 * Superclasse para classes de configuração JPA. Configura instâncias do <code>DataSource</code>,
 * do <code>EntityManagerFactory</code> e do <code>PlatformTransactionManager</code>,
 * implicitamente.
 * <p>
 * Utilize os métodos <code>configure</code> e <code>getApplicationContext</code> para obter
 * as instâncias dos componentes do Spring.
 */
public abstract class JpaConfig implements InitializingBean, ApplicationContextAware {

    /**
     * Set by Spring through ApplicationContextAware and exposed to subclasses so configure can
     * reach other beans.
     */
    private ApplicationContext applicationContext;
    private Database database;
    private String url;
    private String user;
    private String password;
    /**
     * Defaults: SQL logging on, DDL generation mode EXTEND, and the SqlKeywordNamingStrategy
     * session customizer. Each can be changed through its setter before the beans are built.
     */
    private boolean showSql = true;
    private DdlGeneration ddlGeneration = DdlGeneration.EXTEND;
    private Class<? extends SessionCustomizer> sessionCustomizer = SqlKeywordNamingStrategy.class;

    /**
     * When true, entityManagerFactory registers QueryStatsProfiler as the EclipseLink profiler.
     */
    private boolean profiler = false;

    /**
     * Declared final so subclasses cannot skip configure. Subclasses override configure instead.
     */
    @Override
    public final void afterPropertiesSet() {
        configure();
    }

    /**
     * All four values feed dataSource, and database also picks the vendor adapter's platform, so
     * this must run before those beans are created.
     */
    protected void setConnection(Database database, String url, String user, String password) {
        this.database = database;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Utilize o método <code>getApplicationContext</code> para obter os componentes do Spring.
     */
    public abstract void configure();

    /**
     * Retorna uma lista dos pacotes que contém (ou conterão) as classes persistentes.
     */
    public abstract List<Package> getEntityPackages();

    /**
     * Especifica os pacotes que contém (ou conterão) os <code>Repository</code>s.
     */
    public abstract List<Package> getRepositoryPackages();

    @SneakyThrows
    @Bean(destroyMethod = "close")
    public DataSource dataSource() {
        final ComboPooledDataSource bean = new ComboPooledDataSource();
        // The JDBC driver class name is looked up from the chosen Database value.
        bean.setDriverClass(Sql.getDriver(database));
        bean.setJdbcUrl(url);
        bean.setUser(user);
        bean.setPassword(password);
        return bean;
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
        final LocalContainerEntityManagerFactoryBean bean =
                new LocalContainerEntityManagerFactoryBean();

        bean.setDataSource(dataSource());

        final EclipseLinkJpaVendorAdapter adapter = new EclipseLinkJpaVendorAdapter();
        adapter.setShowSql(showSql);
        adapter.setDatabase(database);
        bean.setJpaVendorAdapter(adapter);

        // Converts each Package to its name for scanning. For example, a list of two packages
        // gives a two-element String array, in the same order.
        final List<Package> pkgList = getEntityPackages();
        final String[] packages = new String[pkgList.size()];
        for (int i = 0; i < packages.length; i++) {
            packages[i] = pkgList.get(i).getName();
        }
        bean.setPackagesToScan(packages);

        // Passes EclipseLink-specific settings: the custom logger class, weaving turned off, and
        // the DDL generation mode taken from ddlGeneration.
        final Map<String, Object> map = new HashMap<>();
        map.put("eclipselink.logging.logger", Logger.class.getName());
        map.put("eclipselink.weaving", "false");
        map.put("eclipselink.ddl-generation", ddlGeneration.getValue());
        // Setting the customizer to null leaves the property out, so no session customizer is
        // registered, not even the default one.
        if (sessionCustomizer != null) {
            map.put("eclipselink.session.customizer", sessionCustomizer.getName());
        }
        if (profiler) {
            map.put("eclipselink.profiler", QueryStatsProfiler.class.getName());
        }
        bean.setJpaPropertyMap(map);

        return bean;
    }

    /**
     * Spring passes in the EntityManagerFactory produced by the entityManagerFactory factory bean.
     */
    @Bean
    public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        final JpaTransactionManager bean = new JpaTransactionManager();
        bean.setEntityManagerFactory(entityManagerFactory);
        return bean;
    }

    @Bean
    public RepositoryFactoryPostProcessor repositoryFactoryPostProcessor() {
        final RepositoryFactoryPostProcessor bean = new RepositoryFactoryPostProcessor();
        // Scans the packages returned by getRepositoryPackages and hands the classes it finds to
        // the post-processor.
        RepositoryScanner scanner = new RepositoryScanner(getRepositoryPackages());
        bean.setClasses(scanner.find());
        return bean;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Database getDatabase() {
        return database;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public boolean isShowSql() {
        return showSql;
    }

    public void setShowSql(final boolean showSql) {
        this.showSql = showSql;
    }

    public DdlGeneration getDdlGeneration() {
        return ddlGeneration;
    }

    public void setDdlGeneration(final DdlGeneration ddlGeneration) {
        this.ddlGeneration = ddlGeneration;
    }

    public Class<? extends SessionCustomizer> getSessionCustomizer() {
        return sessionCustomizer;
    }

    public void setSessionCustomizer(final Class<? extends SessionCustomizer> sessionCustomizer) {
        this.sessionCustomizer = sessionCustomizer;
    }

    public boolean isProfiler() {
        return profiler;
    }

    public void setProfiler(boolean profiler) {
        this.profiler = profiler;
    }

}
