/*
 * Browser tests for the bank, bank FAQ and promo banner screens. A WOI server process is started
 * before the first test and kept in static fields for the whole class. URLWOI and PATH_IMAGE are
 * set with a committed JPQL update, the first value of each is saved in seeded, and both are
 * restored after the class. Test images are tiny generated pictures whose width identifies them.
 * Uploads go through ZK's hidden file input, and the width of the picture shown in a pop-up tells
 * which file the screen served.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

import draritor.va.core.entity.Bank;
import draritor.va.core.entity.BankFaq;
import draritor.va.core.entity.PromoBanner;
import draritor.va.core.service.BankFaqService;
import draritor.va.core.service.BankService;
import draritor.va.core.service.PromoBannerService;
import draritor.va.core.service.SystemParameterService;

/**
 * The bank, bank FAQ and promo banner screens. The images go through the WOI stand-in, started on
 * a free port and pointed at by URLWOI and PATH_IMAGE while these tests run.
 */
public class BankScreensTest extends ScreenTestBase {

	/**
	 * Holds the first value read for each parameter code, which is the value restored after the
	 * class.
	 */
	private static final Map<String, String> seeded = new HashMap<>();
	private static Process woi;
	private static Path images;
	private static String woiUrl;

	@Before
	public void startWoi() throws Exception {
		// JUnit makes a new instance for each test, but the static process persists, so startup
		// runs only once.
		if (woi != null) {
			return;
		}
		images = Files.createTempDirectory("va-images");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Runs the java launcher of the current runtime. The image folder is given with a trailing
		// slash, as PATH_IMAGE is also stored.
		woi = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/woi/WoiServer.java", "" + port, images + "/").redirectErrorStream(true).start();
		// Blocks until the server prints its first line of output, before any URL points at it.
		new BufferedReader(new InputStreamReader(woi.getInputStream())).readLine();
		woiUrl = "http://localhost:" + port + "/woi";
		parameter("URLWOI", woiUrl);
		parameter("PATH_IMAGE", images + "/");
	}

	@AfterClass
	public static void stopWoi() {
		if (woi != null) {
			// Puts back each parameter that was changed.
			seeded.forEach(BankScreensTest::parameter);
			woi.destroy();
		}
	}

	private static void parameter(String code, String value) {
		// putIfAbsent keeps the value found before the first change, so setting a code twice still
		// restores the original.
		seeded.putIfAbsent(code, bean("systemParameterService", SystemParameterService.class).getSystemParameterByCode(code).getSystemParameterValue());
		EntityManager em = bean("entityManagerFactory", EntityManagerFactory.class).createEntityManager();
		// The update runs in its own committed transaction, outside any service.
		em.getTransaction().begin();
		em.createQuery("update SystemParameter p set p.systemParameterValue = :value where p.systemParameterCode = :code").setParameter("value", value).setParameter("code", code).executeUpdate();
		em.getTransaction().commit();
		em.close();
	}

	private static Path png(String name, int width) throws Exception {
		Path file = Files.createTempDirectory("upload").resolve(name);
		// The picture is width by 2 pixels. A name ending in .png is written as PNG and any other
		// name as JPEG, so "addbank-card.jfif" holds JPEG data.
		ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), name.endsWith(".png") ? "png" : "jpeg", file.toFile());
		return file;
	}

	private static byte[] pngBytes(int width) throws Exception {
		return Files.readAllBytes(png("banner.png", width));
	}

	/** Chooses the file in the upload button, and waits until the screen has taken it. */
	private static void upload(String button, Path file, String shownIn) {
		String before = shownIn == null ? null : el(shownIn).getText();
		((WebElement) js("return zk.$('$" + button + "')._uplder._outer.querySelector('input[type=file]')")).sendKeys(file.toString());
		// With no field to watch, the wait ends when a message box appears, as it does when a
		// format is refused.
		waitFor(() -> shownIn == null ? !driver.findElements(By.cssSelector(".z-messagebox-window")).isEmpty() : !el(shownIn).getText().equals(before));
	}

	private static void waitFor(BooleanSupplier condition) {
		// Up to 200 idle rounds. The final assertion fails the test if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The width of the picture in the open pop-up, which is then closed. */
	private static long pictureWidth() {
		// Waits until the modal's image has loaded and reports a nonzero natural width.
		waitFor(() -> (Long) js("var i = document.querySelector('.z-window-modal img'); return i && i.complete ? i.naturalWidth : 0") > 0);
		long width = (Long) js("return document.querySelector('.z-window-modal img').naturalWidth");
		// Closing the pop-up returns the screen to its state before the view.
		driver.findElement(By.cssSelector(".z-window-modal .z-window-close")).click();
		idle();
		return width;
	}

	private static String messageTitle() {
		return driver.findElement(By.cssSelector(".z-messagebox-window .z-window-header")).getText();
	}

	private static Bank bank(String name, String logo, String card) {
		Bank bank = new Bank();
		bank.setBankName(name);
		bank.setBankFullName("Full " + name);
		bank.setColorcode("#000000");
		bank.setUrlLogo(logo);
		bank.setUrlBackgroundCard(card);
		bank.setStatus("A");
		bean("bankService", BankService.class).saveBank(bank);
		return bank;
	}

	private static void faq(String header, String content, Bank bank) {
		BankFaq faq = new BankFaq();
		faq.setHeader(header);
		faq.setContent(content);
		faq.setBank(bank);
		bean("BankFaqService", BankFaqService.class).save(faq);
	}

	@Test
	public void bankSearchPagesAndDeletesAfterConfirmation() {
		// Eleven banks put one bank on the second page.
		for (int i = 1; i <= 11; i++) {
			bank(String.format("PGBANK%02d", i), null, null);
		}
		open("bankAccountSearch", null);
		type("txtBankName", "pgbank");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals("[[PGBANK11, Full PGBANK11, A, EditDelete]]", rows().toString());

		clickInRow("PGBANK11", "Delete");
		// Cancelling the confirmation leaves the row in place.
		answer("Cancel");
		assertEquals(1, rows().size());
		clickInRow("PGBANK11", "Delete");
		answer("OK");
		// Confirming with OK deletes the bank and shows a success message, which is then
		// dismissed.
		assertEquals("Bank deleted successfully.", answer("OK"));
		assertEquals(10, rows().size());
		assertEquals(1, bean("bankService", BankService.class).getCountBanksByCriteria("PGBANK01"));
		// Only PGBANK11 is gone from storage.
		assertEquals(0, bean("bankService", BankService.class).getCountBanksByCriteria("PGBANK11"));
	}

	@Test
	public void bankAddRefusesOtherFormatsAndStoresTheUploadedImages() throws Exception {
		open("bankAccountSearch", null);
		click("btnRegister");
		type("txtBankFullName", "Bank Tambah");
		click("btnSave");
		// The bank name is checked first.
		assertEquals("Please fill in the bank name.", answer("OK"));
		type("txtBankName", "ADDEDBANK");
		type("txtColorCode", "#123456");
		Path text = Files.writeString(Files.createTempDirectory("upload").resolve("logo.txt"), "not a picture");
		upload("btnBrowseLogo", text, null);
		// A .txt file is refused with a message that names its extension.
		assertEquals("invalid format: txt", answer("OK"));
		Files.copy(png("addbank-logo.png", 2), images.resolve("addbank-logo.png"));
		upload("btnBrowseLogo", png("addbank-logo.png", 3), "txtBankLogo");
		upload("btnBrowseBack", png("addbank-card.jfif", 4), "txtBackCard");
		select("lbStatus", "Active");
		click("btnSave");
		assertEquals("Success", messageTitle());
		assertEquals("Bank added successfully.", answer("OK"));

		type("txtBankName", "addedbank");
		click("btnSearch");
		assertEquals("[[ADDEDBANK, Bank Tambah, A, EditDelete]]", rows().toString());
		Bank bank = bean("bankService", BankService.class).getBanksByCriteria("ADDEDBANK", 0, -1).get(0);
		// Escapes the dots of the URL, then requires a 36-character name of hex digits and hyphens
		// after "/file?name=".
		String name = woiUrl.replace(".", "\\.") + "/file\\?name=[-0-9a-f]{36}\\.";
		// The .jfif upload is stored with a jpg or jpeg extension, and the logo keeps png.
		assertTrue(bank.getUrlLogo() + " " + bank.getUrlBackgroundCard(), (bank.getUrlLogo() + " " + bank.getUrlBackgroundCard()).matches(name + "png " + name + "jpe?g"));
		// The part after "=" is the stored file name inside the image folder. Its width of 3
		// proves that the new upload was kept.
		assertEquals(3, ImageIO.read(images.resolve(bank.getUrlLogo().split("=")[1]).toFile()).getWidth());
		assertEquals(2, ImageIO.read(images.resolve("addbank-logo.png").toFile()).getWidth());
		assertEquals(4, ImageIO.read(images.resolve(bank.getUrlBackgroundCard().split("=")[1]).toFile()).getWidth());
	}

	@Test
	public void bankEditShowsTheImagesFromWoiAndSaves() throws Exception {
		Files.copy(png("editbank-logo.png", 3), images.resolve("editbank-logo.png"));
		Files.copy(png("editbank-card.png", 4), images.resolve("editbank-card.png"));
		// The bank's URLs point at the WOI file endpoint, which serves the files copied into the
		// image folder.
		bank("EDITBANK", woiUrl + "/file?name=editbank-logo.png", woiUrl + "/file?name=editbank-card.png");
		open("bankAccountSearch", null);
		type("txtBankName", "EDITBANK");
		click("btnSearch");
		clickInRow("EDITBANK", "Edit");
		click("btnViewLogo");
		// Width 3 shows that the screen loaded the logo through WOI.
		assertEquals(3, pictureWidth());
		upload("btnBrowseBack", png("editbank-card2.png", 5), "txtBackCard");
		String card = el("txtBackCard").getText();
		click("btnViewBack");
		// The new card is shown before saving, with width 5.
		assertEquals(5, pictureWidth());

		type("txtBankFullName", "Bank Diubah");
		click("btnSave");
		assertEquals("Success", messageTitle());
		assertEquals("Bank updated successfully.", answer("OK"));
		type("txtBankName", "EDITBANK");
		click("btnSearch");
		assertEquals("[[EDITBANK, Bank Diubah, A, EditDelete]]", rows().toString());
		// Saving stores the URL shown on screen for the new card.
		assertEquals(card, bean("bankService", BankService.class).getBanksByCriteria("EDITBANK", 0, -1).get(0).getUrlBackgroundCard());
		assertTrue(card, card.matches(".*name=[-0-9a-f]{36}\\.png"));
	}

	@Test
	public void faqSearchFiltersByHeaderContentAndBankPagesAndDeletes() {
		Bank bank = bank("FAQBANK", null, null);
		for (int i = 1; i <= 11; i++) {
			faq(String.format("Paging question %02d", i), "Answer " + i, bank);
		}
		// This FAQ matches the header but belongs to another bank, and the bank filter leaves it
		// out.
		faq("Paging question 99", "Answer 99", bank("FAQBANK2", null, null));
		open("bankFaqSearch", null);
		// The header filter ignores case.
		type("txtHeader", "PAGING question");
		select("lbBank", "FAQBANK");
		click("btnSearch");
		assertEquals(10, rows().size());
		nextPage();
		assertEquals("[[Paging question 11, Answer 11, FAQBANK, EditDelete]]", rows().toString());
		clickInRow("Paging question 11", "Delete");
		answer("Cancel");
		assertEquals(1, rows().size());
		clickInRow("Paging question 11", "Delete");
		answer("OK");
		assertEquals("Bank FAQ deleted successfully.", answer("OK"));
		assertEquals(10, rows().size());

		// The header and bank filters still apply. "answer 7" matches only "Answer 7" among Answer
		// 1 to 11.
		type("txtContent", "answer 7");
		click("btnSearch");
		assertEquals("[[Paging question 07, Answer 7, FAQBANK, EditDelete]]", rows().toString());
	}

	@Test
	public void faqAddAsksForEachFieldThenSaves() {
		bank("FAQADDBANK", null, null);
		open("bankFaqSearch", null);
		click("btnNew");
		type("txtHeader", "Added question");
		click("btnSave");
		// The content is checked before the bank.
		assertEquals("Please fill in the content.", answer("OK"));
		type("txtContent", "Added answer");
		click("btnSave");
		assertEquals("Please select a bank.", answer("OK"));
		select("lbBank", "FAQADDBANK");
		click("btnSave");
		assertEquals("Success", messageTitle());
		assertEquals("Bank FAQ saved successfully.", answer("OK"));
		type("txtHeader", "added question");
		click("btnSearch");
		assertEquals("[[Added question, Added answer, FAQADDBANK, EditDelete]]", rows().toString());
	}

	@Test
	public void faqEditChangesContentAndBank() {
		faq("Edited question", "Old answer", bank("FAQEDITA", null, null));
		bank("FAQEDITB", null, null);
		open("bankFaqSearch", null);
		type("txtHeader", "Edited question");
		click("btnSearch");
		clickInRow("Edited question", "Edit");
		// The edit pop-up preselects the FAQ's current bank.
		assertEquals("FAQEDITA", new Select(el("lbBank")).getFirstSelectedOption().getText());
		type("txtContent", "New answer");
		select("lbBank", "FAQEDITB");
		click("btnSave");
		assertEquals("Success", messageTitle());
		assertEquals("Bank FAQ saved successfully.", answer("OK"));
		type("txtHeader", "Edited question");
		click("btnSearch");
		assertEquals("[[Edited question, New answer, FAQEDITB, EditDelete]]", rows().toString());
	}

	@Test
	public void promoSearchPagesAndShowsTheBanner() throws Exception {
		for (int i = 1; i <= 11; i++) {
			PromoBanner banner = new PromoBanner();
			banner.setTitle(String.format("PGBANNER%02d", i));
			banner.setCategory("A");
			banner.setStatus(i != 1);
			// The created dates are one second apart, in creation order.
			banner.setCreatedDate(new Date(System.currentTimeMillis() + i * 1000));
			// The first banner has no photo and is inactive; the others hold a 6-pixel-wide PNG.
			banner.setPhotoBanner(i == 1 ? null : pngBytes(6));
			bean("promoBannerService", PromoBannerService.class).save(banner);
		}
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		open("promoAndNewsSearch", null);
		type("txtBannerName", "pgbanner");
		click("btnSearch");
		assertEquals(10, rows().size());
		// The newest banner comes first, so PGBANNER11 is on row 1 with today's date.
		assertEquals("[1, PGBANNER11, ---, A, " + today + ", ACTIVE, View Banner]", rows().get(0).toString());
		clickInRow("PGBANNER11", "View Banner");
		assertEquals(6, pictureWidth());
		nextPage();
		// The oldest banner, saved inactive, is alone on page two and shows INACTIVE.
		assertEquals("[[11, PGBANNER01, ---, A, " + today + ", INACTIVE, View Banner]]", rows().toString());
	}

	@Test
	public void promoAddAsksForTitleAndCategoryThenSavesThePhoto() throws Exception {
		open("promoAndNewsSearch", null);
		click("btnAdd");
		click("btnSave");
		// The title is checked first, then the category.
		assertEquals("Field must not be empty.", answer("OK"));
		type("txtBannerName", "ADDBANNER");
		click("btnSave");
		assertEquals("Please select a category.", answer("OK"));
		select("lbCategory", "Category B");
		type("txtContent", "Big sale");
		select("lbStatus", "Active");
		// The upload is complete once lbPhotoDir changes.
		upload("btnBrowsePhoto", png("addbanner.png", 7), "lbPhotoDir");
		click("btnSave");
		assertEquals("Promo banner saved successfully.", answer("OK"));

		type("txtBannerName", "addbanner");
		click("btnSearch");
		assertEquals("[[1, ADDBANNER, ---, B, " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ", ACTIVE, View Banner]]", rows().toString());
		clickInRow("ADDBANNER", "View Banner");
		// Width 7 shows that the uploaded photo was stored and is served back.
		assertEquals(7, pictureWidth());
	}
}
