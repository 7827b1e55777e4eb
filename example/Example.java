import com.calravio.SsaAccessImpl;
import com.calravio.SsaException;
import com.calravio.thread.Task;
import com.calravio.thread.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads example/ssa.xml (system property ssa.config) through SsaAccessImpl, reads config values,
 * runs SQL on the H2 datasource and two tasks on the configured thread pool.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		SsaAccessImpl ssa = SsaAccessImpl.inst();

		System.out.println("title: " + ssa.getValue("app", "title"));
		System.out.println("server.host: " + ssa.getValue("app", "server.host"));
		System.out.println("welcome: " + ssa.getValue("messages", "welcome"));
		// Reports has no "app" config of its own: it falls back to General's
		System.out.println("Reports title: " + SsaAccessImpl.getValue("Reports", "app", "title"));

		ssa.executeUpdate("exampleDb", "CREATE TABLE person (id INT PRIMARY KEY, name VARCHAR(40))", null);
		ssa.executeUpdate("exampleDb", "INSERT INTO person VALUES (?, ?)", new Object[] {1, "Ada"});
		ssa.executeUpdate("exampleDb", "INSERT INTO person VALUES (?, ?)", new Object[] {2, "Grace"});
		List rows = ssa.runQuery("exampleDb", "SELECT id, name FROM person ORDER BY id", null);
		System.out.println("rows: " + rows);

		ThreadPool pool = ssa.getThreadPool("workers");
		ArrayList runners = new ArrayList();
		for (int i = 1; i <= 2; i++) {
			final int n = i;
			runners.add(pool.addTask(new Task() {
				public Object runTask() throws SsaException {
					return "task " + n + " squared = " + (n * n);
				}
			}));
		}
		List results = pool.waitForRunnerList(runners, 5000);
		for (int i = 0; i < results.size(); i++) {
			System.out.println("result: " + results.get(i));
		}
	}
}
