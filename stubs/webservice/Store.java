// Stands in for the database behind the app's SOAP web service: tables of JSON rows in memory,
// loaded from every *.json seed file in stubs/webservice/seed (or the folder named by the system
// property lsdqt.stub.seed). Each seed file is an object whose keys are tables holding arrays of rows.
package webservice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

	/** The seed folder: the property lsdqt.stub.seed, else stubs/webservice/seed of the working directory. */
	public static File seedDir() {
		return new File(System.getProperty("lsdqt.stub.seed", "stubs/webservice/seed"));
	}

	/** A store holding the rows of every *.json file in dir, tables of the same name merged. */
	public static Store load(File dir) throws IOException, JSONException {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		if (files == null)
			throw new IOException("no seed folder " + dir.getAbsolutePath());
		Arrays.sort(files);
		Store store = new Store();
		for (File f : files) {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			Iterator<String> names = seed.keys();
			while (names.hasNext()) {
				String name = names.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++)
					store.table(name).add(rows.getJSONObject(i));
			}
		}
		return store;
	}

	/** The rows of a table, live: what is added here shows in later replies. Created empty if absent. */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of table whose key has value (compared as text), or null. */
	public synchronized JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table)) {
			if (row.has(key) && row.opt(key).toString().equals(String.valueOf(value)))
				return row;
		}
		return null;
	}

	/** One more than the largest "id" in table (1 for an empty table). */
	public synchronized int nextId(String table) {
		int max = 0;
		for (JSONObject row : table(table))
			max = Math.max(max, row.optInt("id"));
		return max + 1;
	}
}
