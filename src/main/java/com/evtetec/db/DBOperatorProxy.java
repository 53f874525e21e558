/*
 * Lazily creates a single proxy that, as an Observer, receives a Map of class names and chooses
 * which query, update and object-saving implementations Access delegates to. Base instances of all
 * three types are built with the proxy. On each Map notification, init uses the configured class
 * for the keys "query", "update" and "saveobject", or falls back to the base instance, then pushes
 * all three into Access's static fields. Until such a notification arrives, the active-operator
 * getters return null.
 */
package com.evtetec.db;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * 根据配置文件的配置启用新的Access底层实现类,Access底层操作类的切入点;
 * 例如，是否启用别人编写的实现类，如果配置为空，则使用Access类的底层实现；</br>
 * 如果配置非空，将实例化配置的类作为SQL执行类的实例；实例化失败时该实例为 null；
 * 实例化配置类需要满足的条件：类存在（配置正确），并且该类的继承类为ExeQuery、ExeUpdate或Object2Database；
 *
 */
public class DBOperatorProxy implements Observer {
	private static Logger LOGGER = Logger.getLogger(DBOperatorProxy.class);
	/**
	 * Marked volatile so the unlocked first check in getInstance sees a fully constructed proxy.
	 */
	private static volatile DBOperatorProxy instance;
	
	private ExeQuery baseExeQuery = new ExeQuery();
	private ExeUpdate baseExeUpdate = new ExeUpdate();
	private Object2Database baseObject2Database = new Object2Database();
	
	private ExeQuery exeQuery;
	private ExeUpdate exeUpdate;
	private Object2Database object2Database;
	
	public static DBOperatorProxy getInstance(){
		
		if(instance!=null){
			return instance;
		}
		
		synchronized(DBOperatorProxy.class){
			// This second check, made under the lock, stops two threads that both passed the first
			// check from each creating a proxy.
			if(instance==null){
				
				instance = new DBOperatorProxy();
			}
		}
		
		return instance;
	}
	
	private DBOperatorProxy(){

	}
	
	public ExeQuery getQueryOperator(){
		return this.exeQuery;
	}
	
	public ExeUpdate getUpdateOperator(){
		return this.exeUpdate;
	}
	
	public Object2Database getObjectOperator(){
		
		return this.object2Database;
	}
	
	public ExeQuery getBaseQueryOperator(){
		
		return this.baseExeQuery;
	}
	
	public ExeUpdate getBaseUpdateOperator(){
		return this.baseExeUpdate;
	}
	
	public Object2Database getBaseObjectOperator(){
		return this.baseObject2Database;
	}
	
	public void update(Observable o, Object arg) {
		
		// Notifications that are not a Map are ignored and leave the current operators in place.
		if(!(arg instanceof Map)){
			return;
		}
		
		init((Map)arg);
		
	}
	
	private void init(Map map){
		
		String classNameQuery = (String)map.get("query");
		String classNameUpdate = (String)map.get("update");
		String classNameSaveObject = (String)map.get("saveobject");
		
		// A missing name, or the base class's own name, selects the shared base instance, so no
		// second copy is created.
		if(classNameQuery!=null && !ExeQuery.class.getName().equals(classNameQuery)){
			
			// When newInstance fails, this field becomes null, and that null is then passed to
			// Access.
			this.exeQuery = (ExeQuery)newInstance(classNameQuery);
		}else{
			this.exeQuery = baseExeQuery;
		}
		
		if(classNameUpdate!=null && !ExeUpdate.class.getName().equals(classNameUpdate)){
			
			this.exeUpdate = (ExeUpdate)newInstance(classNameUpdate);
		}else{
			this.exeUpdate = baseExeUpdate;
		}
		
		if(classNameSaveObject!=null && !Object2Database.class.getName().equals(classNameSaveObject)){
			
			this.object2Database = (Object2Database)newInstance(classNameSaveObject);
		}else{
			this.object2Database = baseObject2Database;
		}
		
		// Overload resolution picks each setter by static type; Access is updated only after all
		// three operators are chosen.
		Access.setDBOperator(exeQuery);
		Access.setDBOperator(exeUpdate);
		Access.setDBOperator(object2Database);
	}
	
	private Object newInstance(String className){
		
		try{
			// Needs an accessible no-arg constructor. The cast to the expected type happens in
			// init, outside this try, so a class of the wrong type throws ClassCastException
			// there.
			return Class.forName(className).newInstance();
		}catch(Exception ex){
			
			LOGGER.error("Occured exception when create instance, className: "+className);
			ex.printStackTrace();
		}
		
		return null;
	}

}
