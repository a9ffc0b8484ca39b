import org.example.Greeting;
import org.vertx.java.platform.Verticle;

public class Main extends Verticle {
	public void start() {
		System.out.println(Greeting.text());
		container.exit();
	}
}
