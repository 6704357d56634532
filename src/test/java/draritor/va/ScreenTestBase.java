package draritor.va;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.zk.au.http.DHtmlUpdateServlet;
import org.zkoss.zk.ui.http.DHtmlLayoutServlet;
import org.zkoss.zk.ui.http.HttpSessionListener;

/**
 * Runs the web application once per test run on a free localhost port and drives its screens in
 * headless Chromium as a user would. Each test starts in a new session, signed in through the
 * sign-in stand-in.
 */
public abstract class ScreenTestBase {

	private static WebAppContext app;
	private static String base;
	protected static ChromeDriver driver;

	@Before
	public void newSession() throws Exception {
		if (app == null) {
			Server server = new Server(new InetSocketAddress("localhost", 0));
			app = new WebAppContext("src/main/webapp", "/");
			app.setClassLoader(ScreenTestBase.class.getClassLoader());
			// ZK's web fragment, which registers its servlets, is only read from WEB-INF/lib.
			app.addEventListener(new HttpSessionListener());
			app.addServlet(DHtmlLayoutServlet.class, "*.zul").setInitParameter("update-uri", "/zkau");
			app.addServlet(DHtmlUpdateServlet.class, "/zkau/*");
			server.setHandler(app);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
			ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless", "--no-sandbox",
					"--disable-gpu", "--disable-dev-shm-usage", "--disable-background-networking", "--disable-component-update",
					"--disable-sync", "--no-first-run");
			driver = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
			Runtime.getRuntime().addShutdownHook(new Thread(driver::quit));
		}
		driver.manage().deleteAllCookies();
	}

	/** A bean of the running application. */
	protected static <T> T bean(String name, Class<T> type) {
		return WebApplicationContextUtils.getRequiredWebApplicationContext(app.getServletContext()).getBean(name, type);
	}

	/** Opens an entry screen of the start page, signed in as the given user (null: the default). */
	protected static void open(String page, String loginId) {
		driver.get(base + "index.zul?page=" + page + (loginId == null ? "" : "&loginId=" + loginId));
		idle();
	}

	/** Waits until the browser has sent its events and the server's answer is applied. */
	protected static void idle() {
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		new WebDriverWait(driver, Duration.ofSeconds(20), Duration.ofMillis(50)).until(d -> (Boolean) js("return !!window.zAu && !zAu.processing()"));
	}

	protected static Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	/** The element of the component with the given id on the current screen. */
	protected static WebElement el(String id) {
		return (WebElement) js("var w = zk.$('$" + id + "'); return w ? w.$n() : null;");
	}

	/** Types into the input of the component (a textbox, or the text part of a datebox). */
	protected static void type(String id, String text) {
		WebElement input = (WebElement) js("var w = zk.$('$" + id + "'); return w.$n('real') || w.$n();");
		input.clear();
		input.sendKeys(text);
		js("arguments[0].blur()", input);
		idle();
	}

	protected static void click(String id) {
		el(id).click();
		idle();
	}

	/** The labels of a select-mold listbox, joined by "|". */
	protected static String options(String id) {
		return (String) js("return Array.from(arguments[0].options).map(o => o.text).join('|')", el(id));
	}

	protected static void select(String id, String label) {
		new Select(el(id)).selectByVisibleText(label);
		idle();
	}

	/** The text of the message box on screen, which is then closed with the given button. */
	protected static String answer(String button) {
		WebElement box = driver.findElement(By.cssSelector(".z-messagebox-window"));
		String text = box.findElement(By.cssSelector(".z-messagebox")).getText();
		box.findElement(By.xpath(".//button[normalize-space()='" + button + "']")).click();
		idle();
		return text;
	}

	/** The cells of each row of the result grid. */
	protected static List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<>();
		for (WebElement row : el("gridSearchResult").findElements(By.cssSelector("tr.z-row"))) {
			List<String> cells = new ArrayList<>();
			for (WebElement cell : row.findElements(By.cssSelector("td.z-row-inner"))) {
				cells.add(cell.getText().trim());
			}
			rows.add(cells);
		}
		return rows;
	}

	/** Clicks the button with the given label in the result row that holds the given text. */
	protected static void clickInRow(String text, String button) {
		el("gridSearchResult").findElement(By.xpath(".//tr[contains(@class,'z-row')][.//*[normalize-space()='" + text + "']]//button[normalize-space()='" + button + "']")).click();
		idle();
	}

	/** The number of results the pager of the result grid counts. */
	protected static long total() {
		return (Long) js("return zk.$('$paging').getTotalSize()");
	}

	/** Shows the next page of the result grid. */
	protected static void nextPage() {
		el("paging").findElement(By.cssSelector(".z-paging-next")).click();
		idle();
	}
}
