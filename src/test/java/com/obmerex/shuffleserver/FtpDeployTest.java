/*
 * Starts an Apache FtpServer on loopback with one writable user, and checks two ways files reach
 * it. The first is the back-office ftp action, which uploads a configured local folder. The second
 * is a Studio-style deploy of a rule set to its application's targets: a local one of type "0" and
 * an FTP one of type "1". The FTP server lives for the whole class, and its real port is read
 * after start. That port is then pushed into ShuffleServlet.props or into the sf_appdeploy row.
 */
package com.obmerex.shuffleserver;

import static com.obmerex.shuffleserver.TestServer.call;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.DeployInfo;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** FTP：业务后台的 ftp 上传，规则集的部署信息与部署（本地与 FTP），对着本机回环上的 FTP 服务 */
public class FtpDeployTest {

	/**
	 * Started once in startFtp and stopped in stopFtp.
	 */
	private static FtpServer ftp;

	/**
	 * Temporary home of the FTP user; both tests check uploaded files here.
	 */
	private static File ftpHome;

	/**
	 * Port actually bound, known only after start because 0 is requested.
	 */
	private static int port;

	@BeforeClass
	public static void startFtp() throws Exception {
		TestServer.start();
		ftpHome = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the operating system choose a free port, so parallel runs don't collide.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("shuffle");
		user.setPassword("shuffle");
		user.setHomeDirectory(ftpHome.getPath());
		// Without WritePermission, the user could not create folders or store files.
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		port = factory.getListener("default").getPort();
	}

	@AfterClass
	public static void stopFtp() {
		ftp.stop();
	}

	@Test
	public void ftpActionUploadsTheConfiguredFiles() throws Exception {
		File local = Files.createTempDirectory("local").toFile();
		// Each file holds its own name as content, so the check on print.txt proves the right file
		// arrived.
		for (String name : new String[] { "test.txt", "print.txt" }) {
			FileWriter w = new FileWriter(new File(local, name));
			w.write(name);
			w.close();
		}
		// Points the ftp action at this server's port and at the temp folder holding the two
		// files.
		ShuffleServlet.props.setProperty("ftpPort", String.valueOf(port));
		ShuffleServlet.props.setProperty("ftpLocalPath", local.getPath());
		// A plain GET triggers the action; the stream is closed at once because only the upload's
		// effect is checked.
		new URL(StudioApplication.servletUrl + "?method=shufflemanage&actionType=ftp").openStream().close();
		// The files are expected under a "test" folder of the FTP home.
		assertEquals("print.txt", new String(Files.readAllBytes(new File(ftpHome, "test/print.txt").toPath())));
		assertTrue(new File(ftpHome, "test/test.txt").exists());
	}

	@Test
	public void deployToTheLocalFolderAndByFtp() throws Exception {
		// sysid APP1 ties the rule set to the two deploy rows inserted next.
		call("create", "id", "FTP_D", "name", "部署", "desc", "", "levels", "", "type", "", "appsign", "", "publishext", "",
				"forder", "default", "sysid", "APP1");
		// The type "0" row has no host and stands for the local target. The type "1" row names
		// folder app1, this host, the live port, and the FTP user's login.
		TestServer.connect().createStatement().execute("insert into sf_appdeploy values ('D0','APP1','应用一','0','','','','','')");
		TestServer.connect().createStatement().execute(
				"insert into sf_appdeploy values ('D1','APP1','应用一','1','app1','127.0.0.1','" + port + "','shuffle','shuffle')");
		assertTrue(LifeCycleTest.checkIn("FTP_D", "1.0").isFlag());

		// 如 Studio：先取规则集所属应用的部署目标，再部署到其中的目标
		List<DeployInfo> targets = (List) call("getDeployInfo", "sysid", "APP1", "rulesetid", "FTP_D").getObj();
		assertEquals(2, targets.size());
		DeployInfo byFtp = targets.get(0).getType().equals("1") ? targets.get(0) : targets.get(1);
		assertEquals("127.0.0.1", byFtp.getFtpIp());
		// The whole list is deployed, so the rule file should appear both under app1/rules on FTP
		// and under rules/default locally.
		ReturnObj deployed = call("deploy", "ruleSetId", "FTP_D", "version", "1.0", "deployList", targets);
		assertTrue(deployed.getInfo(), deployed.isFlag());
		File home = new File(Thread.currentThread().getContextClassLoader().getResource("shuffle").toURI());
		assertTrue(new File(ftpHome, "app1/rules/FTP_D.rule").exists());
		assertTrue(new File(home, "rules/default/FTP_D.rule").exists());
		assertEquals("published", TestServer.query("select pubinfo from sf_ruleSetVersion where name='FTP_D'"));

		// 没有本地目标时，不留本地的规则文件
		assertTrue(call("deploy", "ruleSetId", "FTP_D", "version", "1.0", "deployList", Arrays.asList(byFtp)).isFlag());
		assertFalse(new File(home, "rules/default/FTP_D.rule").exists());
	}
}
