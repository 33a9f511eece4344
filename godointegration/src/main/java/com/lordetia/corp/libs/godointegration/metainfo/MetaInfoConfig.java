package com.lordetia.corp.libs.godointegration.metainfo;

import com.lordetia.corp.libs.godointegration.metainfo.impl.MetaInfoEventHandlerDispatcher;
import com.lordetia.corp.libs.godointegration.metainfo.impl.MetainfoEventHandlerMail;
import com.lordetia.corp.libs.ws.config.WsConfig;
import com.lordetia.corp.services.mailinator.api.JavaMailSenderWS;
import com.lordetia.corp.services.mailinator.api.MailSender;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.cxf.Bus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * MetaInfo spring configuration
 */
@Configuration
public class MetaInfoConfig {

    private static final Pattern SMTP_URL_PATTERN = Pattern.compile("^smtp://([\\w+|\\.-]+)(:(\\d+))?(/[\\w|/]*)?$");

    /**
     * Cached across all instances once read; later changes to app.properties are not picked up.
     */
    private static String activeProfile = null;

    // Parameters stored at spring properties
    @Autowired
    private Properties properties;

    /**
     * Reads app.hudsonEnv from app.properties on the classpath, decoded as UTF-8.
     */
    @SuppressWarnings("resource")
    public static String getActiveProfile() throws IOException {
        if (activeProfile == null)
        {
            // A missing resource yields a null stream and the reader constructor fails before the
            // try block.
            InputStreamReader inputStreamReader = new InputStreamReader(MetaInfoConfig.class.getClassLoader().getResourceAsStream("app.properties"), Charset.forName("UTF-8"));
            try {
                Properties props = new Properties();
                props.load(inputStreamReader);
                // If the key is absent the cache stays null and the file is reread on the next
                // call.
                activeProfile = props.getProperty("app.hudsonEnv");
            } finally {
                inputStreamReader.close();
            }
        }
        return activeProfile;
    }

    /**
     * Bean de nuestra aplicacion
     *
     * @return Bean con los metainfoproperties de godo.
     */
    @Bean
    public MetaInfoBean metaInfoBean() {
        // Properties that are absent leave the corresponding field null.
        MetaInfoBean bean = new MetaInfoBean();
        bean.setAppLdapName(p("app.ldapName"));
        bean.setAppName(p("app.name"));
        bean.setAppVersion(p("app.version"));
        bean.setHudsonBuild(p("app.hudsonBuild"));
        bean.setHudsonEnv(p("app.hudsonEnv"));
        bean.setCmsBuild(p("app.cmsBuild"));
        bean.setMaatv5Name(p("app.maatName"));
        bean.setMaatv5AutoTagging(p("app.maatAutoTagging"));
        return bean;
    }

    /**
     * Manejador de eventos que los notifica por email.
     *
     * @param metaInfoBean   Informacion sobre las versiones/config de la aplicacion
     * @param javaMailSender Bean de emisiones de email
     * @return MetainfoEventHandlerMail para manejar eventos.
     */
    @Bean
    public MetainfoEventHandlerMail metaInfoEventHandlerMail(MetaInfoBean metaInfoBean, JavaMailSender javaMailSender) {
        return new MetainfoEventHandlerMail(metaInfoBean, properties, javaMailSender);
    }

    /**
     * Bean que encapsula los datos del servidor SMTP para utilizar con JavaMail / Spring
     *
     * @param bus bus de comunicaciones SOAP
     * @return Interfaz org.springframework.mail.javamail.JavaMailSender
     */
    @Bean
    @SneakyThrows
    public JavaMailSender javaMailSender(Bus bus) {
        // A value matching the SMTP pattern selects a direct SMTP sender; anything else is treated
        // as a web-service URL.
        Matcher matcher = SMTP_URL_PATTERN.matcher(p("app.mail.host")); // smtp://host:puerto
        if (matcher.matches())
        {
            // Opcion LEGADA: servidor SMTP directo, puede cambiarse vía properties
            JavaMailSenderImpl bean = new JavaMailSenderImpl();
            bean.setHost(matcher.group(1));

            // Port defaults to 25 when the URL omits it.
            int port = matcher.group(3) == null ? 25 : Integer.parseInt(matcher.group(3));
            bean.setPort(port);

            return bean;
        }

        // Opcion SERVICIO-WEB
        return new JavaMailSenderWS(WsConfig.getClient(bus, new URL(p("app.mail.host")), MailSender.class, WsConfig.Option.RECOVERABLE));
    }

    /**
     * MetaInfoEventHandler encargado de distribuir los eventos a varios manejadores.
     *
     * @param metainfoEventHandlerMail Manejador principal de eventos.
     * @return MetaInfoEventHandler que nos delega todos los eventos.
     */
    @Bean
    public MetaInfoEventHandlerDispatcher metaInfoEventHandlerDispatcher(
            final MetainfoEventHandlerMail metainfoEventHandlerMail) {
        MetaInfoEventHandlerDispatcher bean = new MetaInfoEventHandlerDispatcher();
        // The mail handler is currently the only handler the dispatcher delegates to.
        bean.setMetaInfoEventHandlers(new MetaInfoEventHandler[]{metainfoEventHandlerMail});

        return bean;
    }

    /**
     * MetaInfoListener que dispara los eventos inicio/fin de la aplicacion.
     *
     * @param metaInfoEventHandlerDispatcher La delegacion de eventos.
     * @return MetaInfoListener que dispara eventos de inicio/fin
     */
    @Bean
    public MetaInfoEventListener metaInfoEventListener(
            final MetaInfoEventHandlerDispatcher metaInfoEventHandlerDispatcher) {
        MetaInfoEventListener bean = new MetaInfoEventListener();
        bean.setMetaInfoEventHandler(metaInfoEventHandlerDispatcher);

        return bean;
    }

    /**
     * Obtiene la propiedad especificada.
     *
     * @param key Nombre de la propiedad
     * @return Valor de la propiedad
     */
    private String p(String key) {
        return properties.getProperty(key);
    }
}
