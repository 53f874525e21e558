/*
 * Reads an XML configuration file with dom4j and turns each section into value objects or maps.
 * These cover product info, database connections, logging, project items, tenant and master-server
 * maps, interface implementations, languages and upload settings, and they are stored on the
 * shared ConfigurationInfoImpl singleton. The single parser instance remembers the last path, so
 * reloadConfigInfo can run parse again, and the run-mode read from the file decides whether later
 * reloads are allowed. Most sections are parsed before the shared object is touched; languages and
 * upload settings are only re-read when their loaded flags are clear. After a full pass, the
 * observers registered in the constructor are notified with the configuration object, and an
 * optional console dump prints the result.
 */
package com.evtetec.config.parse;

import com.evtetec.config.InterfaceImplFactory;
import com.evtetec.config.info.DatabaseConnectionInfo;
import com.evtetec.config.info.LogInfo;
import com.evtetec.config.info.ProductInfo;
import com.evtetec.config.info.UploadFileInfo;
import com.evtetec.config.info.impl.ConfigurationInfoImpl;
import com.evtetec.config.info.impl.DatabaseConnectionInfoImpl;
import com.evtetec.config.info.impl.InterfaceImplsImpl;
import com.evtetec.config.info.impl.LanguageInfoImpl;
import com.evtetec.config.info.impl.LogInfoImpl;
import com.evtetec.config.info.impl.ProductInfoImpl;
import com.evtetec.config.info.impl.UploadFileInfoImpl;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import com.evtetec.exception.HorizonException;
import com.evtetec.filter.FileNameFilter;
import com.evtetec.util.LanguageUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;

/**
 * A single instance is shared through getInstance; it is a java.util.Observable whose observers
 * receive the ConfigurationInfoImpl after each successful parse.
 */
public class ConfigurationParser extends Observable implements ConfigInfoParser
{
	/**
	 * <code>serialVersionUID</code> - 类型： {@link long}
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * <code>logger</code> - 日志器。
	 *	类型： {@link Logger}
	 */
	private static Logger logger = Logger.getLogger( ConfigurationParser.class );
	/**
	 * <code>configParser</code> - 通过静态化实现单例模式。
	 * 	类型： {@link ConfigurationParser}
	 */
	private static ConfigurationParser configParser = new ConfigurationParser();
	/**
	 * Recomputed on every parse from run-mode and true only for "develop"; the initial true means
	 * nothing blocks a reload before the first parse.
	 */
	private boolean isCanReloadConfigurationInfo = Boolean.TRUE;
	/**
	 * When true, reloadConfigInfo passes the run-mode gate even in product mode; parse never
	 * clears it.
	 */
	private boolean isBackupReload = Boolean.FALSE;
	/**
	 * <code>isLoadedLanguageInfo</code> - 是否已经载入语言信息。
	 *	类型： {@link boolean}
	 */
	private boolean isLoadedLanguageInfo = Boolean.FALSE;
	/**
	 * <code>isLoadedUploadFileInfo</code> - 是否已经载入上传文件信息。
	 *	类型： {@link boolean}
	 */
	private boolean isLoadedUploadFileInfo = Boolean.FALSE;
	/**
	 * <code>configXmlFilePath</code> - 最后一次解析configuration.xml文件的地址。
	 *	类型： {@link String}
	 */
	private String configXmlFilePath;
	/**
	 * 采用静态化来实现单例模式。
	 */
	private ConfigurationParser()
	{
		// Both factories get the ConfigurationInfoImpl through their update method after each
		// successful parse, so a reload reaches them without further calls.
		addObserver( ConnectionProviderFactory.getInstance() );
		addObserver( InterfaceImplFactory.getInstance() );
	}
	/**
	 * 取得解析器实例。
	 * @return {@link ConfigInfoParser} ConfigInfoParser 对象的接口。
	 */
	public static ConfigInfoParser getInstance( )
	{
		//返回静态化后的对象。
		return configParser;
	}
	/**
	 * 取得最后一次解析configuration.xml文件的地址。
	 * @return {@link String} 最后一次解析configuration.xml文件的地址。
	 */
	public String getParsedPath( )
	{
		// Assigned from the trimmed argument as soon as parse passes its guards and before the
		// file is checked, so it can name a file that then failed to load; it is null before any
		// parse.
		return configXmlFilePath;
	}
	/**
	 * 设置旧备份是否被重新加载。
	 * @param isReloadFlag 旧备份是否被重新加载。<br>true: 旧备份被重新加载。<br>false: 旧备份未被重新加载。{@link boolean}
	 */
	public void setBackupReloadFlag( boolean isReloadFlag )
	{
		// The flag stays as set here until the next call; the reload gate in parse reads it on
		// every reload.
		isBackupReload = isReloadFlag;
	}
	/**
	 *  重新装载配置信息。
	 * @return {@link boolean} 解析configuration.xml文件成功后返回true，否则返回false。
	 * @throws ConfigurationException  当解析configuration.xml文件错误时产生该异常。
	 */
	public boolean reloadConfigInfo( ) throws ConfigurationException
	{
		// Re-parses the remembered path with isReload set, which clears the language and upload
		// flags so those sections are read again; with no earlier parse the path passed is null.
		return parse( configXmlFilePath , true );
	}
	/**
	 * 解析包含配置信息的xml文件，然后把该配置信息装入配置信息对象。
	 * @return {@link boolean} 解析configuration.xml文件成功后返回true，否则返回false。
	 * @throws ConfigurationException  当解析configuration.xml文件错误时产生该异常。
	 */
	public boolean parse( String configXmlFilePath ) throws ConfigurationException
	{
		// A first load skips the run-mode gate and keeps language and upload sections that are
		// already loaded, so a prior parseLanguageInfo or parseUploadFileInfo call is not repeated
		// here.
		return parse( configXmlFilePath , false );
	}
	/**
	 * 解析包含配置信息的xml文件，然后把该配置信息装入配置信息对象。
	 * @param configXmlFilePath 文件路径。
	 * @param isReload 是否要重新加载已存在的配置信息。
	 * @return {@link boolean} 解析configuration.xml文件成功后返回true，否则返回false。
	 * @throws ConfigurationException  当解析configuration.xml文件错误时产生该异常。
	 */
	private boolean parse( String configXmlFilePath , boolean isReload ) throws ConfigurationException
	{
		if( XmlParserUtil.isNullOrEmpty( configXmlFilePath ) )
		{
			logger.error( "Invalid parameter, configXmlFilePath: " + configXmlFilePath );
			return Boolean.FALSE;
		}
		// The gate uses isCanReloadConfigurationInfo from the previous parse, because run-mode is
		// only read further down.
		if( isReload && !isCanReloadConfigurationInfo && !isBackupReload )
		{
			logger.warn( "当前的运行模式不允许重新加载配置信息。\r" +
			"The current run-mode doesn't allowable to reload the configuration informations." );
			return Boolean.FALSE;
		}
		if( isReload )
		{
			// Clearing both flags makes the steps near the end re-read languages and
			// upload-file-info from the new document instead of keeping the earlier objects.
			isLoadedLanguageInfo = false;
			isLoadedUploadFileInfo = false;
		}
		this.configXmlFilePath = configXmlFilePath.trim( );
		Document doc = null;
		try
		{
			File configFile = new File( this.configXmlFilePath );
			// A missing file is turned into a thrown exception only to reach the shared catch
			// below, which prints the trace and returns false; read errors from SAXReader take the
			// same exit.
			if( !configFile.exists( ) )
			{
				if( isReload )
				{
					throw new HorizonException( "Failed to reload configuration, NOT existed configuration file: " + configXmlFilePath );
				}
				else
				{
					throw new HorizonException( "Failed to load configuration, NOT existed configuration file: " + configXmlFilePath );
				}
			}
			SAXReader reader = new SAXReader( );
			doc = reader.read( configFile );
		}
		catch( DocumentException de )
		{
			de.printStackTrace( );
			return Boolean.FALSE;
		}
		catch( HorizonException ex )
		{
			ex.printStackTrace( );
			return Boolean.FALSE;
		}
		// Absent sections give null elements here, and each section parser handles null its own
		// way: product info becomes an empty object, database connections and log info become
		// null, and the map-based sections become empty maps.
		Element root = doc.getRootElement( );
		Element eProductInfo = root.element( "product-info" );
		Element eDbConnections = root.element( "database-connections" );
		Element eLogInfo = root.element( "log-info" );
		Element eProjectConfigItems = root.element( "project-config-items" );
		Element eInterfaceImpls = root.element( "interface-impls" );
		Element eTenantItems = root.element("tenant-mode");
		Element eMasterServerItems = root.element("master-server-info");
		// All of these run before ciInstance is touched, so a ConfigurationException from any of
		// them, such as a second default connection, leaves the previously loaded configuration in
		// place and notifies no observer.
		ProductInfo productInfo = this.parseProductInfo( eProductInfo );
		List databaseConnections = parseDatabaseConnections( eDbConnections );
		LogInfo logInfo = parseLogInfo( eLogInfo );
		Map mapProjectConfigItems = parseProjectConfigItems( eProjectConfigItems );
		Map mapTenantConfigItens = this.parseTenantConfigItems( eTenantItems );
		Map mapMasterServerConfigItens = this.parseMasterServerConfigItems( eMasterServerItems );
		Map mapInterfaceImpls = parseInterfaceImpls( eInterfaceImpls );
		// Example: " Develop " becomes "develop" and allows reloads; "test" or a missing element
		// becomes "product" and blocks them until the next parse or a backup-reload flag.
		String runMode = XmlParserUtil.getOptionalValue( root , "run-mode" );
		if( runMode != null )
		{
			runMode = runMode.trim( ).toLowerCase( );
			isCanReloadConfigurationInfo = "develop".equals( runMode );
			if( !isCanReloadConfigurationInfo )
			{
				runMode = "product";
			}
		}
		else
		{
			runMode = "product";
			isCanReloadConfigurationInfo = Boolean.FALSE;
		}
		String productDirectoryName = XmlParserUtil.getOptionalValue( root , "product-directory-name" );
		if( productDirectoryName != null )
		{
			if( productDirectoryName.trim( ).length( ) > 0 )
			{
				// Normalisation trace: " app\sub// " becomes "app\sub//" without whitespace, then
				// "app/sub//", then "app/sub/" after collapsing, then "/app/sub/" with the leading
				// slash, and finally "/app/sub".
				productDirectoryName = productDirectoryName.replaceAll( "\\s" , "" );
				// The Java literal holds the regex for one literal backslash, so every backslash
				// becomes a forward slash.
				productDirectoryName = productDirectoryName.replaceAll( "\\\\" , "/" );
				// The loop is needed because one replaceAll pass over "///" still leaves "//".
				while( productDirectoryName.indexOf( "//" ) >= 0 )
				{
					productDirectoryName = productDirectoryName.replaceAll( "//" , "/" );
				}
				if( productDirectoryName.indexOf( "/" ) != 0 )
				{
					productDirectoryName = "/" + productDirectoryName;
				}
				if( productDirectoryName.endsWith( "/" ) )
				{
					productDirectoryName = productDirectoryName.substring( 0 , productDirectoryName.length( ) - 1 );
				}
				// A value made only of slashes, such as "//", ends up empty here: it is collapsed
				// to "/", gets no prefix, and then its trailing slash is stripped.
				if( productDirectoryName.length( ) == 0 )
				{
					logger.warn( "所配置的产品目录名称(product-directory-name)解析后为空值，因此被忽略。" );
				}
			}
			else
			{
				logger.warn( "产品目录名称(product-directory-name)配置为空值，因此被忽略。" );
			}
		}
		else
		{
			// A missing element is passed on as an empty string rather than null.
			productDirectoryName = "";
			if( logger.isDebugEnabled( ) )
			{
				logger.debug( "未配置产品目录名称(product-directory-name)" );
			}
		}
		// From here on, the shared singleton is updated in place. A ConfigurationException from
		// the language or upload steps below leaves these new values set without notifying
		// observers.
		ConfigurationInfoImpl ciInstance = ( ConfigurationInfoImpl )ConfigurationInfoImpl.getInstance( );
		ciInstance.setProductInfo( productInfo );
		ciInstance.initDatabaseConnectionsInfo( databaseConnections );
		ciInstance.setLogInfo( logInfo );
		ciInstance.setDevelopRunMode( isCanReloadConfigurationInfo );
		ciInstance.setProjectConfigItems( mapProjectConfigItems );
		ciInstance.setInterfaceImpls( mapInterfaceImpls );
		ciInstance.setProductDirectoryName( productDirectoryName);
		ciInstance.setMapTenantConfigItems( mapTenantConfigItens );
		ciInstance.setMapMasterServerItems( mapMasterServerConfigItens );
		
		// Both sections are skipped when their flag is already true, which happens after an
		// earlier parse, parseLanguageInfo or parseUploadFileInfo, unless this call is a reload.
		if( !isLoadedLanguageInfo )
		{
			this.parseLanguages( root , ciInstance );
		}
		// parseUploadFileInfo throws when upload-file-info is absent, so a configuration must
		// carry it unless it was already loaded.
		if( !isLoadedUploadFileInfo )
		{
			this.parseUploadFileInfo( root , ciInstance );
		}
		// is-show-config-info is read as an attribute of the root element, not as a child element.
		String strIsShowConfigInfo = XmlParserUtil.getOptionalAttributeValue( root , "is-show-config-info" );
		boolean isShowConfigInfo = XmlParserUtil.convertBoolean( strIsShowConfigInfo );
		ciInstance.setShowConfigInfo( isShowConfigInfo );
		// The dump reads back from ciInstance, so the languages and upload info shown may come
		// from an earlier load when their flags skipped parsing.
		if( isShowConfigInfo )
		{
			System.out.println( );
			System.out.println( "****** Environment Configuration Information ****** [START]\r" );
			System.out.println( "1 --- ProductInfo ---" );
			this.viewProductInfo( ciInstance.getProductInfo( ) );
			System.out.println( "2 --- run-mode: " + runMode );
			System.out.println( "3 --- DatabaseConnectionInfo ---" );
			// Database connections and languages are both printed under heading 3, each with its
			// own counter starting at 1.
			int idx = 1;
			Iterator it = ciInstance.getDatabaseConnectionInfoIdentifiers( );
			while( it.hasNext( ) )
			{
				String identifier = ( String )it.next( );
				DatabaseConnectionInfo dcii = ciInstance.getDatabaseConnectionInfo( identifier );
				System.out.println( "  *** " + ( idx++ ) + " DatabaseConnectionInfo:" );
				this.viewDatabaseConnectionInfo( dcii );
			}
			idx = 1;
			it = ciInstance.getLanguageInfoIdentifiers( );
			while( it.hasNext( ) )
			{
				String identifier = ( String )it.next( );
				LanguageInfoImpl lcii = ( LanguageInfoImpl )ciInstance.getLanguageInfo( identifier );
				System.out.println( "  *** " + ( idx++ ) + " LanguageInfo:" );
				this.viewLanguageInfo( lcii );
			}
			System.out.println( "4 --- UploadFileInfo ---" );
			this.viewUploadFileInfo( ciInstance.getUploadFileInfo( ) );
			System.out.println( "5 --- LogInfo ---" );
			this.viewLogInfo( ciInstance.getLogInfo( ) );
			System.out.println( "6 --- ProjectConfigItems ---" );
			this.viewProjectConfigItems( mapProjectConfigItems );
			System.out.println( "7 --- InterfaceImpls ---" );
			this.viewInterfaceImpls( mapInterfaceImpls );
			System.out.println( "\r****** Environment Configuration Information ****** [ END ]" );
			System.out.println( );
		}
		// java.util.Observable ignores notifyObservers unless setChanged was called first; each
		// observer's update receives the shared configuration object as its argument.
		this.setChanged( );
		this.notifyObservers( ciInstance );
		return Boolean.TRUE;
	}
	/**
	 * 产品信息解析。
	 * @param eProductInfo product-info XML元素。
	 * @return {@link ProductInfo} 产品信息对象。
	 */
	private ProductInfo parseProductInfo( Element eProductInfo ) throws ConfigurationException
	{
		// The result is never null: a missing product-info yields an empty ProductInfoImpl.
		ProductInfoImpl productInfo = new ProductInfoImpl( );
		if( eProductInfo == null )
		{
			logger.warn( "未配置产品信息。" );
			return productInfo;
		}
		// The first three fields go through getMustValue, while the remaining ones are optional
		// lookups.
		String productName = XmlParserUtil.getMustValue( eProductInfo , "product-name" );
		productInfo.setProductName( productName );
		String productVersion = XmlParserUtil.getMustValue( eProductInfo , "product-version" );
		productInfo.setProductVersion( productVersion );
		String companyName = XmlParserUtil.getMustValue( eProductInfo , "company-name" );
		productInfo.setCompanyName( companyName );
		String webSite = XmlParserUtil.getOptionalValue( eProductInfo , "web-site" );
		productInfo.setWebSite( webSite );
		String address = XmlParserUtil.getOptionalValue( eProductInfo , "address" );
		productInfo.setAddress( address );
		String postCode = XmlParserUtil.getOptionalValue( eProductInfo , "post-code" );
		productInfo.setPostCode( postCode );
		String telephone = XmlParserUtil.getOptionalValue( eProductInfo , "telephone" );
		productInfo.setTelephone( telephone );
		String fax = XmlParserUtil.getOptionalValue( eProductInfo , "fax" );
		productInfo.setFax( fax );
		String email = XmlParserUtil.getOptionalValue( eProductInfo , "email" );
		productInfo.setEmail( email );
		return productInfo;
	}
	/**
	 * 数据库连接信息解析。
	 * @param databaseConnections database-connections XML元素。
	 * @return {@link List} {@link DatabaseConnectionInfo} 数据库连接信息对象列表。
	 */
	private List parseDatabaseConnections( Element databaseConnections ) throws ConfigurationException
	{
		// A missing section, or one with no database-connection children, returns null rather than
		// an empty list, and parse hands that null to initDatabaseConnectionsInfo.
		if( databaseConnections == null )
		{
			String msg = LanguageUtil.getInfo( "horizon.config.parser.bg.NotConfig4DbConnections" );
			logger.warn( msg );
			return null;
		}
		List es = databaseConnections.elements( "database-connection" );
		if( es == null || es.isEmpty( ) )
		{
			String msg = LanguageUtil.getInfo( "horizon.config.parser.bg.NullOrEmpty4DbConnection" );
			logger.warn( msg );
			return null;
		}
		List lstDbConnInfos = new ArrayList( es.size( ) );
		// Only the keys matter here; identifiers are compared exactly, so "Main" and "main" count
		// as two different connections.
		Map mapIdentifierRepeatError = new HashMap( es.size( ) );
		int defaultConnectionNumber = 0;
		DatabaseConnectionInfoImpl dbConnInfo;
		String msg;
		for( Iterator it = es.iterator( ) ; it.hasNext( ) ; )
		{
			Element e = ( Element )it.next( );
			dbConnInfo = parseDatabaseConnectionInfo( e );
			// A second connection marked is-default aborts the whole parse with a
			// ConfigurationException.
			if( dbConnInfo.isDefault( ) )
			{
				defaultConnectionNumber++;
				if( defaultConnectionNumber > 1 )
				{
					msg = LanguageUtil.getInfo( "horizon.config.parser.ex.DuplicatedDefaultDbConnection" );
					logger.error( msg );
					throw new ConfigurationException( msg , "" );
				}
			}
			String identifier = dbConnInfo.getIdentifier( );
			if( mapIdentifierRepeatError.containsKey( identifier ) )
			{
				msg = LanguageUtil.getInfo( "horizon.config.parser.ex.DuplicatedDbIdentifier" );
				logger.error( msg );
				throw new ConfigurationException( msg , "" );
			}
			mapIdentifierRepeatError.put( identifier , null );
			lstDbConnInfos.add( dbConnInfo );
		}
		// With no is-default anywhere, the first connection in document order becomes the default;
		// for example, connections a, b and c with no flag make a the default.
		if( defaultConnectionNumber == 0 )
		{
			dbConnInfo = ( DatabaseConnectionInfoImpl )lstDbConnInfos.get( 0 );
			dbConnInfo.setDefault( true );
			if( logger.isDebugEnabled( ) )
			{
				msg = LanguageUtil.getInfo( "horizon.config.parser.bg.NotConfig4DefaultDbConnection" );
				msg = LanguageUtil.replace( msg , "identifier" , dbConnInfo.getIdentifier( ) );
				logger.debug( msg );
			}
		}
		else if( defaultConnectionNumber > 1 )
		{
			int idx = -1;
			int len = lstDbConnInfos.size( );
			for( int i = 0 ; i < len ; i++ )
			{
				dbConnInfo = ( DatabaseConnectionInfoImpl )lstDbConnInfos.get( i );
				if( dbConnInfo.isDefault( ) )
				{
					if( idx > -1 )
					{
						dbConnInfo.setDefault( false );
					}
					else
					{
						idx = i;
					}
				}
			}
			if( idx > -1 )
			{
				msg = LanguageUtil.getInfo( "horizon.config.parser.bg.RestoreToNotDefaultDbConnection" );
				logger.warn( msg );
			}
		}
		return lstDbConnInfos;
	}
	/**
	 * 数据库连接信息解析。
	 * @param eDbConnInfo database-connection XML元素。
	 * @return {@link DatabaseConnectionInfo} 数据库连接信息对象。
	 */
	private DatabaseConnectionInfoImpl parseDatabaseConnectionInfo( Element eDbConnInfo ) throws ConfigurationException
	{
		DatabaseConnectionInfoImpl dbConnInfo = new DatabaseConnectionInfoImpl( );
		// is-default is an optional attribute, while identifier, database-type and connection-type
		// are required attributes; the remaining fields are child elements.
		String strDefault = XmlParserUtil.getOptionalAttributeValue( eDbConnInfo , "is-default" );
		dbConnInfo.setDefault( XmlParserUtil.convertBoolean( strDefault ) );
		String identifier = XmlParserUtil.getMustAttributeValue( eDbConnInfo , "identifier" );
		dbConnInfo.setIdentifier( identifier );
		String databaseType = XmlParserUtil.getMustAttributeValue( eDbConnInfo , "database-type" );
		// Both types are trimmed and upper-cased, so " oracle " is stored as "ORACLE".
		dbConnInfo.setDatabaseType( databaseType.trim( ).toUpperCase( ) );
		String connectionType = XmlParserUtil.getMustAttributeValue( eDbConnInfo , "connection-type" );
		dbConnInfo.setConnectionType( connectionType.trim( ).toUpperCase( ) );
		String lobProcessorClass = XmlParserUtil.getMustValue( eDbConnInfo , "lob-processor-class" );
		dbConnInfo.setLobProcessorClass( lobProcessorClass );
		String lobBufferSize = XmlParserUtil.getOptionalValue( eDbConnInfo , "lob-buffer-size" );
		if( XmlParserUtil.isNullOrEmpty( lobBufferSize ) )
		{ //1024*1024=1MB大小。
			//这里是以字节或字符为单位的计量。
			lobBufferSize = "1048576";
		}
		dbConnInfo.setLobBufferSize( lobBufferSize );
		String driverClass = XmlParserUtil.getMustValue( eDbConnInfo , "driver-class" );
		dbConnInfo.setDriverClass( driverClass );
		// The JNDI branch needs only jndi-name; otherwise url, user-name and user-password are all
		// required.
		if( dbConnInfo.isJndiConnectionType( ) )
		{
			String jndiName = XmlParserUtil.getMustValue( eDbConnInfo , "jndi-name" );
			dbConnInfo.setJndiName( jndiName );
		}
		else
		{
			String url = XmlParserUtil.getMustValue( eDbConnInfo , "url" );
			dbConnInfo.setUrl( url );
			String userName = XmlParserUtil.getMustValue( eDbConnInfo , "user-name" );
			dbConnInfo.setUserName( userName );
			String userPassword = XmlParserUtil.getMustValue( eDbConnInfo , "user-password" );
			dbConnInfo.setUserPassword( userPassword );
		}
		return dbConnInfo;
	}
	/**
	 * 解析upload-file-info配置信息。
	 * @param configXmlFilePath {@link String} 配置XML文件路径。
	 * @return {@link boolean} 解析成功后返回true，否则返回false。
	 */
	public boolean parseUploadFileInfo( String configXmlFilePath ) throws ConfigurationException
	{
		// This public entry reads only upload-file-info from any file and stores it on the shared
		// configuration, without notifying observers or changing the remembered path. It returns
		// false for a missing or unreadable file but lets a ConfigurationException from the
		// section propagate.
		Document doc = null;
		try
		{
			File configFile = new File( configXmlFilePath );
			if( !configFile.exists( ) )
			{
				return false;
			}
			SAXReader reader = new SAXReader( );
			doc = reader.read( configFile );
		}
		catch( DocumentException de )
		{
			de.printStackTrace( );
			return Boolean.FALSE;
		}
		catch( HorizonException ex )
		{
			ex.printStackTrace( );
			return Boolean.FALSE;
		}
		Element root = doc.getRootElement( );
		ConfigurationInfoImpl ciInstance = ( ConfigurationInfoImpl )ConfigurationInfoImpl.getInstance( );
		this.parseUploadFileInfo( root , ciInstance );
		return true;
	}
	/**
	 * 解析upload-file-info配置信息。
	 * @param root 根元素。
	 * @param ciInstance {@link ConfigurationInfoImpl}	配置信息对象的实例。
	 */
	private void parseUploadFileInfo( Element root , ConfigurationInfoImpl ciInstance ) throws ConfigurationException
	{
		Element eUploadFileInfo = root.element( "upload-file-info" );
		// Unlike most sections, a missing upload-file-info is an error rather than a warning.
		if( eUploadFileInfo == null )
		{
			String msg = LanguageUtil.getInfo( "horizon.config.parser.ex.NotConfig4UploadFileInfo" );
			throw new ConfigurationException( msg , "" );
		}
		//save-type保存类型。
		String saveType = XmlParserUtil.getMustValue( eUploadFileInfo , "save-type" );
		//配置文件内容的缓冲区大小，默认是1024*1024=1MB大小。该值是以字节为计量单位的。
		String bufferSize = XmlParserUtil.getOptionalValue( eUploadFileInfo , "buffer-size" );
		//store-path用来存储上传文件的路径。
		String storePath = XmlParserUtil.getMustValue( eUploadFileInfo , "store-path" );
		//cache-path用来存储上传文件的临时路径。
		String cachePath = XmlParserUtil.getMustValue( eUploadFileInfo , "cache-path" );
		//文件名称生成器（用来为上传文件来生成唯一的文件名称）。
		String fileNameGenerator = XmlParserUtil.getMustValue( eUploadFileInfo , "file-name-generator" );
		//配置允许的上传文件的最大值，默认是10M大小。该值是以字节为计量单位的。
		String allowableMaxSize = XmlParserUtil.getOptionalValue( eUploadFileInfo , "allowable-max-size" );
		//配置允许上传的文件扩展名。
		String allowableExtensions = XmlParserUtil.getOptionalValue( eUploadFileInfo , "allowable-extensions" );
		//配置是否反转允许上传的文件扩展名。
		String strIsInverseExtensions = XmlParserUtil.getOptionalValue( eUploadFileInfo , "is-inverse-extensions" );
		boolean isInverseExtensions = XmlParserUtil.convertBoolean( strIsInverseExtensions );

		// The paths are compared ignoring case, so "/data/Upload" and "/data/upload" are rejected
		// as the same path.
		if( storePath.equalsIgnoreCase( cachePath ) )
		{
			String msg = LanguageUtil.getInfo( "horizon.config.parser.ex.SamePath4StorePathAndCachePath" );
			msg = LanguageUtil.replace( msg , "path" , storePath );
			throw new ConfigurationException( msg , "" );
		}
		File storeDir = new File( storePath );
		// Each path must either be a directory or not exist yet; an existing plain file is
		// rejected.
		if( storeDir.isFile( ) )
		{
			String msg = LanguageUtil.getInfo( "horizon.config.parser.ex.NotFile4StorePath" );
			msg = LanguageUtil.replace( msg , "path" , storePath );
			throw new ConfigurationException( msg , "" );
		}
		File cacheDir = new File( cachePath );
		if( cacheDir.isFile( ) )
		{
			String msg = LanguageUtil.getInfo( "horizon.config.parser.ex.NotFile4CachePath" );
			msg = LanguageUtil.replace( msg , "path" , cachePath );
			throw new ConfigurationException( msg , "" );
		}
		if( !storeDir.exists( ) )
		{
			try
			{
				// mkdirs also returns false when the directory already exists, for instance if it
				// appeared meanwhile, so the isDirectory check keeps that case from counting as a
				// failure.
				if( !storeDir.mkdirs( ) && !storeDir.isDirectory( ) )
				{
					throw new Exception( "mkdirs( ) = false" );
				}
			}
			catch( Exception ex )
			{
				String msg = LanguageUtil.getInfo( "horizon.config.parser.ex.OccurredException4CreateStorePath" );
				msg = LanguageUtil.replace( msg , "path" , storePath );
				msg = LanguageUtil.replace( msg , "info" , ex.getMessage( ) );
				throw new ConfigurationException( msg , "" );
			}
		}
		// The store directory is handled first, so a failure here can leave a newly created store
		// directory behind.
		if( !cacheDir.exists( ) )
		{
			try
			{
				if( !cacheDir.mkdirs( ) && !cacheDir.isDirectory( ) )
				{
					throw new Exception( "mkdirs( ) = false" );
				}
			}
			catch( Exception ex )
			{
				String msg = LanguageUtil.getInfo( "horizon.config.parser.ex.OccurredException4CreateCachePath" );
				msg = LanguageUtil.replace( msg , "path" , cachePath );
				msg = LanguageUtil.replace( msg , "info" , ex.getMessage( ) );
				throw new ConfigurationException( msg , "" );
			}
		}
		else
		{
			// 删除临时缓存文件
			this.deleteCacheDirectoryTmpFiles( cacheDir );
		}

		// The defaults are applied after the directory checks, so bad paths fail even when the
		// sizes are blank; the sizes stay strings with no range check in this method.
		if( XmlParserUtil.isNullOrEmpty( bufferSize ) )
		{ //当不配置时，默认是1024*1024即1MB的容量大小。以字节为计量单位。
			bufferSize = "1048576";
		}
		if( XmlParserUtil.isNullOrEmpty( allowableMaxSize ) )
		{ //1024*1024*10即10M个字节的容量大小。以字节为计量单位。
			allowableMaxSize = "10485760";
		}
		if( XmlParserUtil.isNullOrEmpty( allowableExtensions ) )
		{
			allowableExtensions = "";
		}
		UploadFileInfoImpl ufi = new UploadFileInfoImpl( );
		ufi.setSaveType( saveType );
		ufi.setBufferSize( bufferSize );
		ufi.setStorePath( storePath );
		ufi.setCachePath( cachePath );
		ufi.setFileNameGenerator( fileNameGenerator );
		ufi.setAllowableMaxSize( allowableMaxSize );
		ufi.setAllowableExtensions( allowableExtensions );
		ufi.setInverseExtensions( isInverseExtensions );
		ciInstance.setUploadFileInfo( ufi );
		// The flag is set last, so any exception above leaves it unchanged and a later parse tries
		// the section again.
		isLoadedUploadFileInfo = true;
	}
	/**
	 * 日志信息解析。
	 * @param eLogInfo log-info XML元素。
	 * @return {@link LogInfo} 日志配置信息。
	 */
	private LogInfo parseLogInfo( Element eLogInfo ) throws ConfigurationException
	{
		// Unlike product info, a missing log-info yields null, and viewLogInfo prints nothing for
		// it.
		if( eLogInfo == null )
		{
			logger.warn( "未配置日志信息。" );
			return null;
		}
		String logLevel = XmlParserUtil.getOptionalValue( eLogInfo , "log-level" );
		String saveType = XmlParserUtil.getMustValue( eLogInfo , "save-type" );
		String storePath = XmlParserUtil.getMustValue( eLogInfo , "store-path" );
		String timeFormat = XmlParserUtil.getOptionalValue( eLogInfo , "time-format" );
		// Example: " debug " becomes "DEBUG", while a blank or missing level becomes INFO.
		if( XmlParserUtil.isNullOrEmpty( logLevel ) )
		{
			logLevel = "INFO";
		}
		else
		{
			logLevel = logLevel.trim( ).toUpperCase( );
		}
		LogInfoImpl logInfo = new LogInfoImpl( );
		logInfo.setLogLevel( logLevel );
		logInfo.setSaveType( saveType );
		logInfo.setStorePath( storePath );
		logInfo.setTimeFormat( timeFormat );
		return logInfo;
	}
	/**
	 * 读取languages-info配置信息。
	 * @param configXmlFilePath {@link String} 配置信息文件路径。
	 * @return {@link boolean} 解析成功则返回true，失败则返回false。
	 */
	public boolean parseLanguageInfo( String configXmlFilePath )
	{
		// This public entry reads only the languages section into the shared configuration and
		// sets isLoadedLanguageInfo without notifying observers. It declares no checked exception,
		// yet a duplicate language identifier still surfaces as a ConfigurationException from
		// parseLanguageTypes.
		Document doc = null;
		try
		{
			File configFile = new File( configXmlFilePath );
			if( !configFile.exists( ) )
			{
				return false;
			}
			SAXReader reader = new SAXReader( );
			doc = reader.read( configFile );
		}
		catch( DocumentException de )
		{
			de.printStackTrace( );
			return Boolean.FALSE;
		}
		catch( HorizonException ex )
		{
			ex.printStackTrace( );
			return Boolean.FALSE;
		}
		Element root = doc.getRootElement( );
		ConfigurationInfoImpl ciInstance = ( ConfigurationInfoImpl )ConfigurationInfoImpl.getInstance( );
		this.parseLanguages( root , ciInstance );
		return true;
	}
	/**
	 * 解析languages配置信息。
	 * @param root 根元素。
	 * @param ciInstance {@link ConfigurationInfoImpl}	配置信息对象的实例。
	 */
	private void parseLanguages( Element root , ConfigurationInfoImpl ciInstance )
	{
		Element eLanguageTypes = root.element( "languages" );
		// The element may be null; parseLanguageTypes then supplies the built-in default entry.
		List languageTypes = parseLanguageTypes( eLanguageTypes );
		ciInstance.initLanguagesInfo( languageTypes );
		// parseLanguageTypes returns the one-element default list for a missing or empty section,
		// so the else branch only runs with a real languages element holding two or more entries.
		if( languageTypes.size( ) == 1 )
		{ //当只配置一种语言类型时，默认强制使用该类型的语言资源。
			ciInstance.setForcedToUseDefaultLanguage( true );
		}
		else
		{
			// The attribute name is matched exactly as spelled here, and a single configured
			// language ignores it.
			String strIsForcedToUseDefaultLanguage = XmlParserUtil.getOptionalAttributeValue( eLanguageTypes , "is-fored-to-use-default-language" );
			boolean isForcedToUseDefaultLanguage = XmlParserUtil.convertBoolean( strIsForcedToUseDefaultLanguage );
			ciInstance.setForcedToUseDefaultLanguage( isForcedToUseDefaultLanguage );
		}
		this.isLoadedLanguageInfo = true;
	}
	/**
	 * 读取语言类型信息。
	 * @param languageTypes languages XML元素。
	 * @return {@link List} {@link LanguageInfoImpl} 语言类型信息对象列表。
	 */
	private List parseLanguageTypes( Element languageTypes ) throws ConfigurationException
	{
		// A missing section, or one without language children, falls back to the single default
		// entry instead of failing.
		if( languageTypes == null )
		{
			return this.getDefaultZhCnLanguageInfo( );
		}
		List es = languageTypes.elements( "language" );
		if( es == null || es.isEmpty( ) )
		{
			return this.getDefaultZhCnLanguageInfo( );
		}
		List languageInfos = new ArrayList( es.size( ) );
		//用于过滤重复的identifier名称。
		Map mapFilterRepeatIdentifier = new HashMap( );
		int defaultLanguageNumber = 0;
		LanguageInfoImpl languageInfo;
		String msg;
		String identifier;
		for( Iterator it = es.iterator( ) ; it.hasNext( ) ; )
		{
			Element e = ( Element )it.next( );
			languageInfo = parseLanguageTypeInfo( e );
			// Unlike database connections, several defaults are tolerated here and resolved after
			// the loop.
			if( languageInfo.isDefault( ) )
			{
				defaultLanguageNumber++;
			}
			identifier = languageInfo.getIdentifier( );
			if( mapFilterRepeatIdentifier.containsKey( identifier.toLowerCase( ) ) )
			{
				msg = LanguageUtil.getInfo( "horizon.config.parser.ex.DuplicatedLanguageIdentifier" );
				msg = LanguageUtil.replace( msg , "identifier" , identifier );
				throw new ConfigurationException( msg , "" );
			}
			mapFilterRepeatIdentifier.put( identifier.toLowerCase( ) , languageInfo );
			languageInfos.add( languageInfo );
		}
		// With no default marked, the first listed language is promoted.
		if( defaultLanguageNumber == 0 )
		{
			languageInfo = ( LanguageInfoImpl )languageInfos.get( 0 );
			languageInfo.setDefault( true );
			if( logger.isDebugEnabled( ) )
			{
				msg = LanguageUtil.getInfo( "horizon.config.parser.bg.NotConfig4DefaultLanguage" );
				msg = LanguageUtil.replace( msg , "languageName" , languageInfo.getLanguageName( ) );
				logger.debug( msg );
			}
		}
		else if( defaultLanguageNumber > 1 )
		{
			// With several defaults, only the first keeps the flag. For example, defaults at
			// positions 1 and 3 (0-based) set idx to 1 and clear position 3, after which a warning
			// is logged.
			int idx = -1;
			int len = languageInfos.size( );
			for( int i = 0 ; i < len ; i++ )
			{
				languageInfo = ( LanguageInfoImpl )languageInfos.get( i );
				if( languageInfo.isDefault( ) )
				{
					if( idx > -1 )
					{
						languageInfo.setDefault( false );
					}
					else
					{
						idx = i;
					}
				}
			}
			if( idx > -1 )
			{
				msg = LanguageUtil.getInfo( "horizon.config.parser.bg.RestoreToNotDefaultLanguage" );
				logger.warn( msg );
			}
		}
		return languageInfos;
	}
	/**
	 * 取得默认的zh-cn中文普通话语言资源。
	 * @return {@link List} {@link LanguageInfoImpl} 默认语言资源的信息对象列表。
	 */
	private List getDefaultZhCnLanguageInfo( )
	{
		// This fallback entry is marked default, and because the list has one entry,
		// parseLanguages then forces its use.
		LanguageInfoImpl info = new LanguageInfoImpl( );
		info.setDefault( true );
		info.setIdentifier( "china" );
		info.setLanguageName( "中文" );
		info.setLanguageType( "zh-cn" );
		List languageInfos = new ArrayList( 1 );
		languageInfos.add( info );
		return languageInfos;
	}
	/**
	 * 读取单一的语言类型信息。
	 * @param eLanguageTypeInfo language XML元素。
	 * @return {@link LanguageInfoImpl} 语言类型信息对象。
	 */
	private LanguageInfoImpl parseLanguageTypeInfo( Element eLanguageTypeInfo ) throws ConfigurationException
	{
		//<language identifier="CHINE" is-default="true">
		//    <name>中文	</name>
		//    <type>zh-cn	</type>
		//</language>
		LanguageInfoImpl languageInfo = new LanguageInfoImpl( );
		// identifier is a required attribute and is-default an optional one, while name and type
		// are required child elements.
		String identifier = XmlParserUtil.getMustAttributeValue( eLanguageTypeInfo , "identifier" );
		languageInfo.setIdentifier( identifier );
		String strDefault = XmlParserUtil.getOptionalAttributeValue( eLanguageTypeInfo , "is-default" );
		languageInfo.setDefault( XmlParserUtil.convertBoolean( strDefault ) );
		String languageName = XmlParserUtil.getMustValue( eLanguageTypeInfo , "name" );
		String languageType = XmlParserUtil.getMustValue( eLanguageTypeInfo , "type" );
		languageInfo.setLanguageName( languageName );
		languageInfo.setLanguageType( languageType );
		return languageInfo;
	}
	/**
	 * 解析项目配置项信息。
	 * @param eProjectConfigItems project-config-items XML元素。
	 * @return {@link Map} {@link Map}的列表。
	 */
	private Map parseProjectConfigItems( Element eProjectConfigItems )
	{
		// Builds an ordered two-level map from each project-config-item name to a map of its
		// config-item names and their trimmed texts. For example, an item mail holding config-item
		// host with text smtp gives {mail={host=smtp}}.
		Map mapProjectConfigItems = null;
		// One shared empty instance serves as the result for a missing section and for items
		// without config-item children.
		Map emptyMap = new LinkedHashMap( 0 );
		if( eProjectConfigItems != null )
		{
			List lstProjectConfigItems = eProjectConfigItems.elements( "project-config-item" );
			if( lstProjectConfigItems != null )
			{
				Element eConfigItems;
				Element eConfigItem;
				String name;
				String name2;
				String msg;
				int size = lstProjectConfigItems.size( );
				mapProjectConfigItems = new LinkedHashMap( size );
				for( int i = 0 ; i < size ; i++ )
				{
					eConfigItems = ( Element )lstProjectConfigItems.get( i );
					name = XmlParserUtil.getMustAttributeValue( eConfigItems , "name" );
					// A duplicate item name aborts parsing, and LinkedHashMap keeps document order
					// for the console dump.
					if( mapProjectConfigItems.containsKey( name ) )
					{
						msg = LanguageUtil.getInfo( "horizon.config.parser.ex.DuplicatedConfigItemsName" );
						throw new ConfigurationException( msg , "" );
					}
					Map mapConfigItems = null;
					List lstConfigItem = eConfigItems.elements( "config-item" );
					if( lstConfigItem != null )
					{
						int size2 = lstConfigItem.size( );
						mapConfigItems = new LinkedHashMap( size2 );
						for( int j = 0 ; j < size2 ; j++ )
						{
							eConfigItem = ( Element )lstConfigItem.get( j );
							name2 = XmlParserUtil.getMustAttributeValue( eConfigItem , "name" );
							if( mapConfigItems.containsKey( name2 ) )
							{
								msg = LanguageUtil.getInfo( "horizon.config.parser.ex.DuplicatedConfigItemsAttributeName" );
								msg = LanguageUtil.replace( msg , "name" , name );
								throw new ConfigurationException( msg , "" );
							}
							// An empty value is still stored; only a debug message records it.
							String value = eConfigItem.getTextTrim( );
							if( logger.isDebugEnabled( ) && ( value == null || value.length( ) == 0 ) )
							{
								msg = LanguageUtil.getInfo( "horizon.config.parser.bg.NotConfigValue4ConfigIiemAttributeName" );
								msg = LanguageUtil.replace( msg , "name" , name );
								msg = LanguageUtil.replace( msg , "attributeName" , name2 );
								logger.debug( msg );
							}
							mapConfigItems.put( name2 , value );
						}
					}
					else
					{
						mapConfigItems = emptyMap;
					}
					mapProjectConfigItems.put( name , mapConfigItems );
				}
			}
		}
		if( mapProjectConfigItems == null )
		{
			mapProjectConfigItems = emptyMap;
		}
		return mapProjectConfigItems;
	}
	/***
	 * 解析租户属性配置项xml信息转map。
	 * @param eTenantItems tenant-mode XML元素。
	 * @return {@link Map} 子元素名称与其文本值的映射。
	 */
	private Map parseTenantConfigItems( Element eTenantItems )
	{
		// Each direct child of tenant-mode maps its element name to its trimmed text, in document
		// order. A repeated child name keeps the last text because put overwrites, and a missing
		// element gives an empty map.
		Map mapTenantItems = new LinkedHashMap( 2 );
		if( eTenantItems != null )
		{
			eTenantItems.getName( );
			for( Iterator i = eTenantItems.elementIterator( ) ; i.hasNext( ) ; )
			{
				Element el = ( Element )i.next( );
				mapTenantItems.put( el.getName( ) , el.getTextTrim( ) );
			}
		}
		return mapTenantItems;
	}
	/***
	 * 解析MasterServer注册属性配置项
	 * @param eMasterServerItems master-server-info XML元素。
	 * @return {@link Map} 子元素名称与其文本值的映射。
	 */
	private Map parseMasterServerConfigItems( Element eMasterServerItems )
	{
		// This works the same way for master-server-info: child element names map to trimmed
		// texts, repeats overwrite, and a missing element gives an empty map.
		Map mapMasterServerItems = new LinkedHashMap( 2 );
		if( eMasterServerItems != null )
		{
			for( Iterator i = eMasterServerItems.elementIterator( ) ; i.hasNext( ) ; )
			{
				Element el = ( Element )i.next( );
				mapMasterServerItems.put( el.getName( ) , el.getTextTrim( ) );
			}
		}
		return mapMasterServerItems;
	}
	/**
	 * 解析接口实现的配置信息。
	 * @param eInterfaceImpls interface-impls XML元素。
	 * @return {@link Map} 接口实现对象的映射。<br>
	 * 其中key的类型 {@link String} 对应实现类型名称属性name的属性值；<br>
	 * value的类型 {@link InterfaceImplsImpl} 接口实现对象。
	 */
	private Map parseInterfaceImpls( Element eInterfaceImpls )
	{
		// Keys are the name attribute as written, and entries follow document order.
		Map mapInterfaceImpls = null;
		if( eInterfaceImpls != null )
		{
			List lstInterfaceImpls = eInterfaceImpls.elements( "interface-impl" );
			if( lstInterfaceImpls != null )
			{
				Element eInterfaceImpl;
				String name;
				String className;
				String singleton;
				String msg;
				int size = lstInterfaceImpls.size( );
				mapInterfaceImpls = new LinkedHashMap( size );
				for( int i = 0 ; i < size ; i++ )
				{
					eInterfaceImpl = ( Element )lstInterfaceImpls.get( i );
					name = XmlParserUtil.getMustAttributeValue( eInterfaceImpl , "name" );
					// A blank name is rejected with its 1-based position; for example, the third
					// interface-impl reports index 3.
					if( name.trim( ).length( ) == 0 )
					{
						msg = LanguageUtil.getInfo( "horizon.config.parser.ex.NotConfigName4InterfaceImplName" );
						msg = LanguageUtil.replace( msg , "index" , i + 1 );
						throw new ConfigurationException( msg , "" );
					}
					if( mapInterfaceImpls.containsKey( name ) )
					{
						msg = LanguageUtil.getInfo( "horizon.config.parser.ex.DuplicatedName4InterfaceImplName" );
						msg = LanguageUtil.replace( msg , "name" , name );
						throw new ConfigurationException( msg , "" );
					}
					className = XmlParserUtil.getMustValue( eInterfaceImpl , "class" );
					// Only an exactly empty class text is rejected at this point; a missing class
					// element is left to getMustValue.
					if( className.length( ) == 0 )
					{
						msg = LanguageUtil.getInfo( "horizon.config.parser.ex.NotConfigClassName4InterfaceImpl" );
						msg = LanguageUtil.replace( msg , "index" , i + 1 );
						throw new ConfigurationException( msg , "" );
					}
					// singleton is an optional attribute turned into a flag by convertBoolean.
					singleton = XmlParserUtil.getOptionalAttributeValue( eInterfaceImpl , "singleton" );
					boolean isSingleton = XmlParserUtil.convertBoolean( singleton );
					InterfaceImplsImpl interfaceImpl = new InterfaceImplsImpl( );
					interfaceImpl.setClassName( className );
					interfaceImpl.setSingleton( isSingleton );
					interfaceImpl.setName( name );
					mapInterfaceImpls.put( name , interfaceImpl );
				}
			}
		}
		if( mapInterfaceImpls == null )
		{
			// A missing section yields an empty map rather than null.
			mapInterfaceImpls = new LinkedHashMap( 0 );
		}
		return mapInterfaceImpls;
	}
	/**
	 * 删除缓存目录下的上传临时文件。
	 * @param cacheDir {@link File} 缓存目录。
	 */
	private void deleteCacheDirectoryTmpFiles( File cacheDir )
	{
		try
		{
			// Only files whose names match this pattern are deletion candidates; other files in
			// the cache directory stay.
			FilenameFilter ff = new FileNameFilter( "upload_*_*__*_*.tmp" );
			// listFiles returns null when the path is not a readable directory, hence the null
			// check.
			File[] cacheFiles = cacheDir.listFiles( ff );
			if( cacheFiles != null && cacheFiles.length > 0 )
			{
				StringBuffer sbDeletedFiles = new StringBuffer( );
				StringBuffer sbUndeletedFiles = new StringBuffer( );
				boolean isDelete;
				File cacheFile;
				int len = cacheFiles.length;
				for( int i = 0 ; i < len ; i++ )
				{
					cacheFile = cacheFiles[ i ];
					// Exceptions on one file are swallowed so the rest are still tried; a false
					// result from delete puts the name on the undeleted list instead.
					try
					{
						isDelete = cacheFile.delete( );
						if( isDelete )
						{
							if( sbDeletedFiles.length( ) > 0 )
							{
								sbDeletedFiles.append( " , " );
							}
							sbDeletedFiles.append( cacheFile.getName( ) );
						}
						else
						{
							if( sbUndeletedFiles.length( ) > 0 )
							{
								sbUndeletedFiles.append( " , " );
							}
							sbUndeletedFiles.append( cacheFile.getName( ) );
						}
					}
					catch( Exception ex )
					{
					}
				}
				// The names are joined with " , " and only logged at debug level.
				if( logger.isDebugEnabled( ) )
				{
					if( sbDeletedFiles.length( ) > 0 )
					{
						logger.debug( "已删除缓存文件：" + sbDeletedFiles.toString( ) );
					}
					if( sbUndeletedFiles.length( ) > 0 )
					{
						logger.debug( "删除缓存文件失败：" + sbUndeletedFiles.toString( ) );
					}
				}
			}
		}
		catch( Exception ex )
		{
			// Any other error is only logged as a warning, so upload parsing goes on.
			logger.warn( "删除缓存文件时发生异常：" + ex.getMessage( ) );
		}
	}
	/**
	 * These console helpers print each line through showMsg, reading the values back from the info
	 * objects.
	 */
	private void viewProductInfo( ProductInfo productInfo )
	{
		this.showMsg( "          product-name : " + productInfo.getProductName( ) );
		this.showMsg( "       product-version : " + productInfo.getProductVersion( ) );
		this.showMsg( "          company-name : " + productInfo.getCompanyName( ) );
		this.showMsg( "              web-site : " + productInfo.getWebSite( ) );
		this.showMsg( "               address : " + productInfo.getAddress( ) );
		this.showMsg( "             post-code : " + productInfo.getPostCode( ) );
		this.showMsg( "             telephone : " + productInfo.getTelephone( ) );
		this.showMsg( "                   fax : " + productInfo.getFax( ) );
		this.showMsg( "                 email : " + productInfo.getEmail( ) );
	}
	/**
	 * The JNDI branch prints jndi-name and driver-class; otherwise url, user name and a masked
	 * password are shown, and the password line prints null or the fixed mask, never the stored
	 * text.
	 */
	private void viewDatabaseConnectionInfo( DatabaseConnectionInfo dbConnInfo )
	{
		this.showMsg( "            identifier : " + dbConnInfo.getIdentifier( ) );
		this.showMsg( "         database-type : " + dbConnInfo.getDatabaseType( ) );
		this.showMsg( "       connection-type : " + dbConnInfo.getConnectionType( ) );
		this.showMsg( "            is-default : " + dbConnInfo.isDefault( ) );
		this.showMsg( "   lob-processor-class : " + dbConnInfo.getLobProcessorClass( ) );
		this.showMsg( "       lob-buffer-size : " + dbConnInfo.getLobBufferSize( ) );
		if( dbConnInfo.isJndiConnectionType( ) )
		{
			this.showMsg( "             jndi-name : " + dbConnInfo.getJndiName( ) );
			this.showMsg( "          driver-class : " + dbConnInfo.getDriverClass( ) );
		}
		else
		{
			this.showMsg( "          driver-class : " + dbConnInfo.getDriverClass( ) );
			this.showMsg( "                   url : " + dbConnInfo.getUrl( ) );
			this.showMsg( "             user-name : " + dbConnInfo.getUserName( ) );
			// 不输出明文密码
			this.showMsg( "         user-password : " + ( dbConnInfo.getUserPassword( ) == null ? null : "******" ) );
		}
	}
	/**
	 * This method has no null guard and relies on parse having stored upload info on the shared
	 * object before printing, either now or in an earlier load.
	 */
	private void viewUploadFileInfo( UploadFileInfo uploadFileInfo )
	{
		this.showMsg( "             save-type : " + uploadFileInfo.getSaveType( ) );
		this.showMsg( "           buffer-size : " + uploadFileInfo.getBufferSize( ) );
		this.showMsg( "            store-path : " + uploadFileInfo.getStorePath( ) );
		this.showMsg( "            cache-path : " + uploadFileInfo.getCachePath( ) );
		this.showMsg( "   file-name-generator : " + uploadFileInfo.getFileNameGenerator( ) );
		this.showMsg( "    allowable-max-size : " + uploadFileInfo.getAllowableMaxSize( ) );
		this.showMsg( "  allowable-extensions : " + uploadFileInfo.getAllowableExtensions( ) );
	}
	/**
	 * The guard covers a missing log-info section, for which parseLogInfo returned null.
	 */
	private void viewLogInfo( LogInfo logInfo )
	{
		if( logInfo == null )
			return;
		this.showMsg( "             log-level : " + logInfo.getLogLevel( ) );
		this.showMsg( "             save-type : " + logInfo.getSaveType( ) );
		this.showMsg( "           time-format : " + logInfo.getTimeFormat( ) );
		this.showMsg( "            store-path : " + logInfo.getStorePath( ) );
	}
	private void viewLanguageInfo( LanguageInfoImpl languageInfo )
	{
		this.showMsg( "            identifier : " + languageInfo.getIdentifier( ) );
		this.showMsg( "            is-default : " + languageInfo.isDefault( ) );
		this.showMsg( "                  name : " + languageInfo.getLanguageName( ) );
		this.showMsg( "                  type : " + languageInfo.getLanguageType( ) );
	}
	/**
	 * Outer items are numbered from 1 and their entries from 1 again; an item with an empty map
	 * gets a marker instead of entries.
	 */
	private void viewProjectConfigItems( Map mapProjectConfigItems )
	{
		if( mapProjectConfigItems == null || mapProjectConfigItems.isEmpty( ) )
		{
			this.showMsg( "  [empty project config items]" );
			return;
		}
		String name;
		Map m;
		String name2;
		String value;
		int index = 0;
		for( Iterator it = mapProjectConfigItems.keySet( ).iterator( ) ; it.hasNext( ) ; )
		{
			name = ( String )it.next( );
			m = ( Map )mapProjectConfigItems.get( name );
			index++;
			if( m.isEmpty( ) )
			{
				this.showMsg( "         " + index + ".   name : " + name + "   [no config item]" );
			}
			else
			{
				this.showMsg( "         " + index + ".   name : " + name );
				int idx = 1;
				for( Iterator it2 = m.keySet( ).iterator( ) ; it2.hasNext( ) ; )
				{
					name2 = ( String )it2.next( );
					value = ( String )m.get( name2 );
					this.showMsg( "              (" + idx + ") name : " + name2 + " , value : " + value );
					idx++;
				}
			}
		}
	}
	/**
	 * Prints name, class and singleton flag for each entry in insertion order, numbered from 1.
	 */
	private void viewInterfaceImpls( Map mapInterfaceImpls )
	{
		if( mapInterfaceImpls == null || mapInterfaceImpls.isEmpty( ) )
		{
			this.showMsg( "         [empty interface-impls]" );
			return;
		}
		String name;
		InterfaceImplsImpl iii;
		int index = 0;
		for( Iterator it = mapInterfaceImpls.keySet( ).iterator( ) ; it.hasNext( ) ; )
		{
			name = ( String )it.next( );
			iii = ( InterfaceImplsImpl )mapInterfaceImpls.get( name );
			index++;
			this.showMsg( "         " + index + ".       name : " + iii.getName( ) );
			this.showMsg( "                 class : " + iii.getClassName( ) );
			this.showMsg( "             singleton : " + iii.isSingleton( ) );
		}
	}
	/**
	 * This is the single output point for the dump, delegating to XmlParserUtil.showMsg.
	 */
	private void showMsg( String msg )
	{
		XmlParserUtil.showMsg( msg );
	}
}
