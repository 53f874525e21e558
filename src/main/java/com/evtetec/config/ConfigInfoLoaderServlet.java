/*
 * Loads the framework configuration when the servlet starts. Four parsers run in a fixed order,
 * each on a file under WEB-INF named by an init parameter or a default. The memory trees are
 * loaded next, and when archiveTaskPeriod is set an archive task is scheduled on a daemon Timer.
 * destroy cancels that Timer.
 */
package com.evtetec.config;

import java.io.File;
import java.util.Timer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

import com.evtetec.archive.ArchiveTaskSchedule;
import com.evtetec.config.parse.ConfigActionParser;
import com.evtetec.config.parse.ConfigInfoParser;
import com.evtetec.config.parse.ConfigTipInfoParser;
import com.evtetec.config.parse.ConfigurationParser;
import com.evtetec.config.parse.SystemConfigParser;
import com.evtetec.util.tree.memory.MemoryTreeLoader;

/**
 * 框架配置加载模块
 *  [功能说明] 启动时依次解析 configuration、tips、systemConfig 和 configAction,
 *             Servlet 参数给出相对 WEB-INF 的路径, 未配置时使用默认值
 */
public class ConfigInfoLoaderServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static Logger LOGGER = Logger.getLogger(ConfigInfoLoaderServlet.class);

	private Timer archiveTimer;

	@Override
	public void init() throws ServletException {
		parse(ConfigurationParser.getInstance(), "configuration", "configuration.xml");
		parse(ConfigTipInfoParser.getInstance(), "configTips", "tips");
		parse(SystemConfigParser.getInstance(), "systemConfig", "systemConfig.xml");
		parse(ConfigActionParser.getInstance(), "configAction", "configurations/configAction-*.xml");
		//加载各租户的字典、菜单、部门内存树
		MemoryTreeLoader.loadAllMemoryTree(getServletContext());
		// 归档定时任务: 周期(毫秒)由 archiveTaskPeriod 参数给出, 未配置时不调度
		String archivePeriod = getInitParameter("archiveTaskPeriod");
		if (archivePeriod != null && archivePeriod.trim().length() > 0) {
			// A non-numeric value throws NumberFormatException out of init. The value serves as
			// both first delay and period, so 60000 first runs after one minute and then every
			// minute.
			long period = Long.parseLong(archivePeriod.trim());
			// A daemon thread does not keep the JVM alive. The tests find the scheduled task by
			// this thread name.
			archiveTimer = new Timer("ArchiveTaskSchedule", true);
			archiveTimer.schedule(new ArchiveTaskSchedule(), period, period);
		}
	}

	@Override
	public void destroy() {
		if (archiveTimer != null) {
			archiveTimer.cancel(); // 停止或重新部署时结束归档定时任务
		}
	}

	/**
	 * A blank or missing parameter falls back to the default, and leading slashes are stripped.
	 * For example "/conf/a.xml" becomes <WEB-INF real path>/conf/a.xml with platform separators. A
	 * failed parse is only logged, and start-up goes on.
	 */
	private void parse(ConfigInfoParser parser, String parameterName, String defaultName) {
		String configName = getInitParameter(parameterName);
		if (configName == null || configName.trim().length() == 0) {
			configName = defaultName;
		}
		configName = configName.trim();
		while (configName.startsWith("/")) {
			configName = configName.substring(1);
		}
		String path = getServletContext().getRealPath("WEB-INF") + File.separator
				+ configName.replace('/', File.separatorChar);
		boolean isOk = parser.parse(path);
		if (!isOk) {
			LOGGER.error("配置文件解析失败：" + path);
		}
	}
}
