/*
 * Adds persistent remember-me to Spring Security, with a token store kept in a properties file.
 * The public constructor gives the superclass a ProxyUserDetailsService, which loads remembered
 * users from the directory, and a fresh FileTokenRepository. setPersistentFile then points that
 * repository at its file and must be called before any token is read or written, since the file
 * starts null. Each repository call reloads the whole file and rewrites it on change, so a new
 * instance after a restart sees the same tokens.
 */
package com.lordetia.corp.libs.godointegration.ldap;

import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import lombok.SneakyThrows;

import org.springframework.core.io.Resource;
import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;
import org.springframework.security.web.authentication.rememberme.PersistentTokenBasedRememberMeServices;
import org.springframework.security.web.authentication.rememberme.PersistentTokenRepository;

/**
 * Remember-me through the directory: the tokens are kept in a properties file (series = user,
 * token, last use), so they outlive a restart.
 */
public class GodoRememberMeService extends PersistentTokenBasedRememberMeServices {

    /**
     * The same instance handed to the superclass, kept so that setPersistentFile can set its file
     * later.
     */
    private final FileTokenRepository tokens;

    public GodoRememberMeService(String appName, GodoUserDetailsService godoUserDetailsService, MetaInfoBean metaInfoBean) {
        this(appName, new ProxyUserDetailsService(godoUserDetailsService, appName, metaInfoBean.getMaatv5Name(),
                metaInfoBean.getMaatv5AutoTagging()), new FileTokenRepository());
    }

    private GodoRememberMeService(String appName, ProxyUserDetailsService userDetailsService, FileTokenRepository tokens) {
        super(appName, userDetailsService, tokens);
        this.tokens = tokens;
    }

    @SneakyThrows
    public void setPersistentFile(Resource persistentFile) {
        // getFile throws for a Resource that is not backed by a file; SneakyThrows passes that
        // exception on unchecked.
        tokens.file = persistentFile.getFile();
    }

    private static class FileTokenRepository implements PersistentTokenRepository {

        private File file;

        @Override
        public synchronized void createNewToken(PersistentRememberMeToken token) {
            Properties properties = load();
            // Stored as series=username,token,milliseconds, for example abc=admin,xyz,42. An
            // existing series is overwritten.
            properties.setProperty(token.getSeries(), token.getUsername() + "," + token.getTokenValue() + "," + token.getDate().getTime());
            save(properties);
        }

        @Override
        public synchronized void updateToken(String series, String tokenValue, Date lastUsed) {
            // Keeps the stored user name and rewrites the whole entry; an unknown series is
            // ignored. The nested synchronized calls re-enter the same lock.
            PersistentRememberMeToken token = getTokenForSeries(series);
            if (token != null) {
                createNewToken(new PersistentRememberMeToken(token.getUsername(), series, tokenValue, lastUsed));
            }
        }

        @Override
        public synchronized PersistentRememberMeToken getTokenForSeries(String seriesId) {
            String value = load().getProperty(seriesId);
            if (value == null) {
                return null;
            }
            // Splits the value back into user, token and milliseconds, in the order createNewToken
            // wrote them.
            String[] fields = value.split(",");
            return new PersistentRememberMeToken(fields[0], seriesId, fields[1], new Date(Long.parseLong(fields[2])));
        }

        @Override
        public synchronized void removeUserTokens(String username) {
            Properties properties = load();
            for (Iterator<Map.Entry<Object, Object>> i = properties.entrySet().iterator(); i.hasNext();) {
                // Matching on the name plus a comma keeps ann from removing anna's tokens.
                if (i.next().getValue().toString().startsWith(username + ",")) {
                    i.remove();
                }
            }
            save(properties);
        }

        @SneakyThrows
        private Properties load() {
            Properties properties = new Properties();
            // A missing file reads as no tokens, so the first login starts from empty.
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                }
            }
            return properties;
        }

        @SneakyThrows
        private void save(Properties properties) {
            // Creates any missing parent directories. Each save rewrites the whole file.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                properties.store(out, "remember-me tokens");
            }
        }
    }
}
