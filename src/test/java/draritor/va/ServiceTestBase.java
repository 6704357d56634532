package draritor.va;

import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The application's services on a fresh, seeded in-memory database of their own.
 */
@RunWith(SpringRunner.class)
@ContextConfiguration("file:src/main/webapp/WEB-INF/applicationContext.xml")
@TestPropertySource(properties = "jdbc.url=jdbc:h2:mem:services;DB_CLOSE_DELAY=-1")
public abstract class ServiceTestBase {
}
