/*
 * Startup reads the settings, registers the platform services, loads each plug-in's listener and
 * beans, calls loaded() on the listeners, starts Jetty, and then calls ready() on the listeners.
 */
package org.pentaho.platform.host;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.DispatcherType;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.ws.rs.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.pentaho.database.model.DatabaseConnection;
import org.pentaho.database.model.IDatabaseConnection;
import org.pentaho.platform.api.email.IEmailConfiguration;
import org.pentaho.platform.api.email.IEmailService;
import org.pentaho.platform.api.engine.IApplicationContext;
import org.pentaho.platform.api.engine.IAuthorizationAction;
import org.pentaho.platform.api.engine.IAuthorizationPolicy;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.engine.IPlatformReadyListener;
import org.pentaho.platform.api.engine.IPluginLifecycleListener;
import org.pentaho.platform.api.repository.datasource.IDatasourceMgmtService;
import org.pentaho.platform.engine.core.system.PentahoRequestContextHolder;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.messages.LocaleHelper;
import org.pentaho.platform.web.http.api.resources.services.UserRoleDaoService;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.authorization.AuthenticatedAuthorizationManager;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.jdbc.JdbcDaoImpl;
import org.springframework.security.crypto.password.MessageDigestPasswordEncoder;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.access.ExceptionTranslationFilter;
import org.springframework.security.web.access.intercept.AuthorizationFilter;
import org.springframework.security.web.access.intercept.RequestMatcherDelegatingAuthorizationManager;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.context.RequestAttributeSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextHolderFilter;
import org.springframework.security.web.savedrequest.NullRequestCache;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;
import org.springframework.security.web.util.matcher.RegexRequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.filter.RequestContextFilter;
import org.w3c.dom.Element;

/**
 * Stand-in for the Pentaho BA server (the host), in stubs/: sets up PentahoSystem, loads each plug-in of
 * solution/system (plugin.xml's lifecycle listener, plugin.spring.xml's beans) and serves the beans that carry
 * a JAX-RS @Path through Jersey in Jetty at context/plugin/*, behind HTTP Basic against the users and
 * users_roles_rl tables (MD5 hex passwords). Settings come from stubs/host.properties,
 * each one overridden by a -D of the same name.
 */
public class PluginHost {
  static final String ADMIN_ROLE = "Administrator";

  public static Properties settings() throws IOException {
    Properties settings = new Properties();
    try ( Reader in = Files.newBufferedReader( Paths.get( "stubs/host.properties" ) ) ) {
      settings.load( in );
    }
    settings.putAll( System.getProperties() );
    return settings;
  }

  public static Server start( Properties settings ) throws Exception {
    int port = Integer.parseInt( settings.getProperty( "server.port" ) );
    String context = settings.getProperty( "server.context" );
    File solution = new File( settings.getProperty( "solution.path" ) ).getAbsoluteFile();
    String baseUrl = "http://" + settings.getProperty( "server.name" ) + ":" + port + context + "/";
    PentahoSystem.init( applicationContext( solution, settings.getProperty( "server.name" ), baseUrl ), settings );
    PentahoRequestContextHolder.setRequestContext( () -> context + "/" );
    // Any action name is allowed when the caller holds Administrator. The BA server's
    // authorization policy instead looks up which roles are bound to each action.
    PentahoSystem.registerObject( IAuthorizationPolicy.class, null, action -> holds( ADMIN_ROLE ) );
    PentahoSystem.registerObject( IEmailService.class, null, () -> emailConfiguration( settings ) );
    Map<String, IDatabaseConnection> connections = connections( settings );
    PentahoSystem.registerObject( IDatasourceMgmtService.class, null, connections::get );
    for ( String key : settings.stringPropertyNames() ) {
      if ( key.startsWith( "platform.user." ) ) {
        UserRoleDaoService.addUser( key.substring( "platform.user.".length() ), Arrays.asList( settings.getProperty( key ).split( "," ) ) );
      }
    }

    DefaultResourceConfig resources = new DefaultResourceConfig();
    List<IPluginLifecycleListener> listeners = new ArrayList<>();
    DataSource dataSource = null;
    File[] plugins = new File( solution, "system" ).listFiles( dir -> new File( dir, "plugin.xml" ).isFile() );
    for ( File plugin : plugins ) {
      Element listener = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse( new File( plugin, "plugin.xml" ) ).getElementsByTagName( "lifecycle-listener" ).item( 0 );
      if ( listener != null ) {
        IPluginLifecycleListener lifecycle = (IPluginLifecycleListener) Class.forName( listener.getAttribute( "class" ) )
            .getDeclaredConstructor().newInstance();
        lifecycle.init();
        listeners.add( lifecycle );
      }
      GenericXmlApplicationContext beans = new GenericXmlApplicationContext();
      beans.getEnvironment().getPropertySources().addFirst( new PropertiesPropertySource( "host", settings ) );
      beans.load( new FileSystemResource( new File( plugin, "plugin.spring.xml" ) ) );
      beans.refresh();
      resources.getSingletons().addAll( beans.getBeansWithAnnotation( Path.class ).values() );
      beans.getBeansOfType( IAuthorizationAction.class ).values()
          .forEach( action -> PentahoSystem.registerObject( IAuthorizationAction.class, action.getName(), action ) );
      if ( beans.containsBean( "dataSource" ) ) {
        dataSource = beans.getBean( "dataSource", DataSource.class );
      }
    }
    for ( IPluginLifecycleListener listener : listeners ) {
      listener.loaded();
    }

    ServletContextHandler handler = new ServletContextHandler( ServletContextHandler.NO_SESSIONS );
    handler.setContextPath( context );
    EnumSet<DispatcherType> requests = EnumSet.of( DispatcherType.REQUEST );
    handler.addFilter( new FilterHolder( new RequestContextFilter() ), "/*", requests );
    handler.addFilter( new FilterHolder( security( dataSource ) ), "/*", requests );
    handler.addFilter( new FilterHolder( new OncePerRequestFilter() {
      @Override
      protected void doFilterInternal( HttpServletRequest request, HttpServletResponse response, FilterChain chain )
          throws ServletException, IOException {
        PentahoSessionHolder.setSession( session() );
        LocaleHelper.setLocale( request.getLocale() );
        try {
          chain.doFilter( request, response );
        } finally {
          PentahoSessionHolder.removeSession();
        }
      }
    } ), "/*", requests );
    handler.addServlet( new ServletHolder( new ServletContainer( resources ) ), "/plugin/*" );
    Server server = new Server( port );
    server.setHandler( handler );
    server.start();
    for ( IPluginLifecycleListener listener : listeners ) {
      if ( listener instanceof IPlatformReadyListener ) {
        ( (IPlatformReadyListener) listener ).ready();
      }
    }
    return server;
  }

  public static void main( String[] args ) throws Exception {
    start( settings() ).join();
  }

  /**
   * HTTP Basic against the users and users_roles_rl tables, everyone who logs in holding Authenticated; the
   * reset-code calls are open to anyone.
   */
  static FilterChainProxy security( DataSource dataSource ) {
    JdbcDaoImpl users = new JdbcDaoImpl();
    users.setDataSource( dataSource );
    users.setAuthoritiesByUsernameQuery( "select username, authority from users_roles_rl where username = ? union select null, 'Authenticated'" );
    DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
    provider.setUserDetailsService( users );
    provider.setPasswordEncoder( new MessageDigestPasswordEncoder( "MD5" ) );
    BasicAuthenticationEntryPoint entryPoint = new BasicAuthenticationEntryPoint();
    entryPoint.setRealmName( "Pentaho" );
    RequestMatcherDelegatingAuthorizationManager access = RequestMatcherDelegatingAuthorizationManager.builder()
        .add( new RegexRequestMatcher( "/plugin/datafor-auth/api/user/(sendCode|forgetPassword)(\\?.*)?", null ),
            ( authentication, request ) -> new AuthorizationDecision( true ) )
        .add( AnyRequestMatcher.INSTANCE, AuthenticatedAuthorizationManager.authenticated() ).build();
    return new FilterChainProxy( new DefaultSecurityFilterChain( AnyRequestMatcher.INSTANCE,
        new SecurityContextHolderFilter( new RequestAttributeSecurityContextRepository() ),
        new BasicAuthenticationFilter( new ProviderManager( provider ), entryPoint ),
        new ExceptionTranslationFilter( entryPoint, new NullRequestCache() ),
        new AuthorizationFilter( access ) ) );
  }

  static boolean holds( String role ) {
    Authentication user = SecurityContextHolder.getContext().getAuthentication();
    return user != null && user.getAuthorities().contains( new SimpleGrantedAuthority( role ) );
  }

  static IPentahoSession session() {
    return new IPentahoSession() {
      /** The stand-in keeps no session attributes. */
      @Override
      public Object getAttribute( String attribute ) {
        return null;
      }
    };
  }

  static IApplicationContext applicationContext( File solution, String serverName, String baseUrl ) {
    return new IApplicationContext() {
      @Override
      public String getSolutionPath( String path ) {
        return new File( solution, path ).getPath();
      }

      @Override
      public String getSolutionRootPath() {
        return solution.getPath();
      }

      @Override
      public String getPentahoServerName() {
        return serverName;
      }

      @Override
      public String getBaseUrl() {
        return baseUrl;
      }

      @Override
      public String getFullyQualifiedServerURL() {
        return baseUrl;
      }
    };
  }

  /**
   * connection.NAME.type, .host, .port, .database, .username and .password.
   */
  static Map<String, IDatabaseConnection> connections( Properties settings ) {
    Map<String, IDatabaseConnection> connections = new HashMap<>();
    for ( String key : settings.stringPropertyNames() ) {
      if ( key.startsWith( "connection." ) && key.endsWith( ".type" ) ) {
        String name = key.substring( "connection.".length(), key.length() - ".type".length() );
        String prefix = "connection." + name + ".";
        DatabaseConnection connection = new DatabaseConnection();
        connection.setName( name );
        connection.setDatabaseType( settings.getProperty( key ) );
        connection.setHostname( settings.getProperty( prefix + "host" ) );
        connection.setDatabasePort( settings.getProperty( prefix + "port" ) );
        connection.setDatabaseName( settings.getProperty( prefix + "database" ) );
        connection.setUsername( settings.getProperty( prefix + "username" ) );
        connection.setPassword( settings.getProperty( prefix + "password" ) );
        connections.put( name, connection );
      }
    }
    return connections;
  }

  /**
   * smtp.host, smtp.port, smtp.from, smtp.fromName; smtp.password (Base64) turns on login as smtp.from.
   */
  static IEmailConfiguration emailConfiguration( Properties settings ) {
    String password = settings.getProperty( "smtp.password", "" );
    return new IEmailConfiguration() {
      @Override
      public String getSmtpHost() {
        return settings.getProperty( "smtp.host" );
      }

      @Override
      public int getSmtpPort() {
        return Integer.parseInt( settings.getProperty( "smtp.port" ) );
      }

      @Override
      public String getSmtpProtocol() {
        return "smtp";
      }

      @Override
      public boolean isAuthenticate() {
        return !password.isEmpty();
      }

      // StartTLS, SSL and debug are always off here, while the BA server reads them from its email
      // configuration.
      @Override
      public boolean isUseStartTls() {
        return false;
      }

      @Override
      public boolean isUseSsl() {
        return false;
      }

      @Override
      public boolean isDebug() {
        return false;
      }

      @Override
      public String getUserId() {
        return settings.getProperty( "smtp.from" );
      }

      @Override
      public String getPassword() {
        return password.isEmpty() ? null : password;
      }

      @Override
      public String getFromName() {
        return settings.getProperty( "smtp.fromName" );
      }
    };
  }
}
