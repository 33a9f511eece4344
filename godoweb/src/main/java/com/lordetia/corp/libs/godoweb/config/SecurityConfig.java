/*
 * Wires authentication for the web app. It imports XML security settings and picks one
 * GodoUserDetailsService, either from an application-supplied UserDetailsService or from the
 * scheme of app.ldap.url. That single service is shared by the authentication provider, the
 * remember-me service and the switch-user filter. It also registers a /login view and the
 * AutoreferredFilter and AutorefererAspect beans.
 */
package com.lordetia.corp.libs.godoweb.config;

import com.lordetia.corp.libs.godointegration.ldap.GodoProxyUserDetailsService;
import com.lordetia.corp.libs.godointegration.ldap.GodoRememberMeService;
import com.lordetia.corp.libs.godointegration.ldap.GodoUserDetailsAuthenticationProvider;
import com.lordetia.corp.libs.godointegration.ldap.GodoUserDetailsService;
import com.lordetia.corp.libs.godointegration.ldap.LdapUserDetailsService;
import com.lordetia.corp.libs.godointegration.ldap.ProxyUserDetailsService;
import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoBean;
import com.lordetia.corp.libs.spring.security.access.AutorefererAspect;
import com.lordetia.corp.libs.spring.security.filter.AutoreferredFilter;

import java.security.KeyStore;

import javax.net.ssl.TrustManagerFactory;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.web.authentication.switchuser.SwitchUserFilter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@ImportResource("classpath:spring-zk-security.xml")
@EnableWebMvc
public class SecurityConfig extends WebMvcConfigurerAdapter{

    /**
     * Optional: this stays null when the application defines no UserDetailsService bean, which
     * sends userDetailsService(...) down the app.ldap.url branches.
     */
    @Autowired(required = false)
    private UserDetailsService userDetailsService;

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // No view name is set, so Spring derives it from the path, giving login.
        registry.addViewController("/login");
    }

    @Bean
    public GodoUserDetailsService userDetailsService(
            @Value("${app.ldap.url}") String ldapUrl,
            @Value("${app.ldap.userdn}") String ldapUserDn,
            @Value("${app.ldap.password}") String ldapPassword) throws Exception {
        GodoUserDetailsService bean;

        //Si existe un UserDetailsService en la aplicación, siempre se utilizará.
        if (userDetailsService != null) {
            bean = new GodoProxyUserDetailsService(userDetailsService);
        } else {
            if(ldapUrl.startsWith("ldap:")) {
                DefaultSpringSecurityContextSource context = new DefaultSpringSecurityContextSource(ldapUrl);
                context.setUserDn(ldapUserDn);
                context.setPassword(ldapPassword);
                // The context source is built by hand rather than as a Spring bean, so the
                // container never calls afterPropertiesSet. It is called here to apply the URL,
                // user DN and password before the service uses the context.
                context.afterPropertiesSet();

                LdapUserDetailsService ldapUserDetailsService = new LdapUserDetailsService();
                ldapUserDetailsService.setContext(context);
                bean = ldapUserDetailsService;
            } else if(ldapUrl.startsWith("http:")) {
                JaxWsProxyFactoryBean proxyFactory = new JaxWsProxyFactoryBean();
                proxyFactory.setAddress(ldapUrl);
                proxyFactory.setServiceClass(GodoUserDetailsService.class);
                // The CXF proxy implements the service class by forwarding each call to the web
                // service at ldapUrl, which is why the cast holds.
                bean = (GodoUserDetailsService)proxyFactory.create();
            } else if(ldapUrl.startsWith("https:")) {
                JaxWsProxyFactoryBean proxyFactory = new JaxWsProxyFactoryBean();
                proxyFactory.setAddress(ldapUrl);
                proxyFactory.setServiceClass(GodoUserDetailsService.class);
                Object proxy = proxyFactory.create();
                // Gets the underlying CXF client behind the proxy to reach its HTTP conduit, where
                // the TLS parameters are set.
                Client client = ClientProxy.getClient(proxy);
                HTTPConduit httpConduit = (HTTPConduit) client.getConduit();

                TLSClientParameters tlsParameters = new TLSClientParameters();
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the JVM's default trust store, so server
                // certificates are checked against the default CA certificates.
                trustManagerFactory.init((KeyStore) null);
                tlsParameters.setTrustManagers(trustManagerFactory.getTrustManagers());
                httpConduit.setTlsClientParameters(tlsParameters);
                bean = (GodoUserDetailsService)proxy;
            } else {
                bean = null;
            }
        }

        return bean;
    }

    @Bean
    public GodoUserDetailsAuthenticationProvider ldapAuthProvider(GodoUserDetailsService godoUserDetailsService, MetaInfoBean metaInfoBean) {
        // Gets the same service instance as the remember-me service and the switch-user filter, so
        // all three look users up through one source.
        GodoUserDetailsAuthenticationProvider bean = new GodoUserDetailsAuthenticationProvider(metaInfoBean);
        bean.setGodoUserDetailsService(godoUserDetailsService);
        return bean;
    }

    @Bean
    public GodoRememberMeService ldapRememberMeService(@Value("${app.rememberMe}") String rememberMeFile, GodoUserDetailsService godoUserDetailsService, MetaInfoBean metaInfoBean) {
        // The application name from metaInfoBean is passed first, ahead of the shared service.
        GodoRememberMeService bean = new GodoRememberMeService(metaInfoBean.getAppName(), godoUserDetailsService, metaInfoBean);
        // app.rememberMe is read as a file-system path and used as the remember-me persistent
        // file.
        bean.setPersistentFile(new FileSystemResource(rememberMeFile));

        return bean;
    }

    @Bean
    public SwitchUserFilter switchUserProcessingFilter(GodoUserDetailsService godoUserDetailsService, MetaInfoBean metaInfoBean) {
        SwitchUserFilter bean = new SwitchUserFilter();
        // Requests to these two URLs switch to another user or return to the original one. After
        // either, the filter redirects to the target URL /.
        bean.setSwitchUserUrl("/admin/j_spring_security_switch_user");
        bean.setExitUserUrl("/admin/j_spring_security_exit_user");
        bean.setTargetUrl("/");
        // Users switched to are loaded through a ProxyUserDetailsService around the shared
        // service, built from the app name and the two Maatv5 settings in metaInfoBean.
        bean.setUserDetailsService(new ProxyUserDetailsService(godoUserDetailsService, metaInfoBean.getAppName(), metaInfoBean.getMaatv5Name(), metaInfoBean.getMaatv5AutoTagging()));

        return bean;
    }

    @Bean
    public AutoreferredFilter autoreferredFilter() {
        return new AutoreferredFilter();
    }

    @Bean
    public AutorefererAspect autorefererAspect() {
        return new AutorefererAspect();
    }
}
