// Stand-in: the product catalog that the stand-ins of the three stores (Google Play, Amazon,
// Samsung) answer from. The run supplies it as store.json in the external storage directory, a JSON
// object keyed by SKU, in order: {"sku": {"title": "...", "description": "...", "price": "..."}}.
// With no catalog file, the stores know no product.
package standin;

import android.os.Environment;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StoreCatalog {
    public static final String FILE_NAME = "store.json";

    private StoreCatalog() {
    }

    public static JSONObject load() {
        File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        if (!file.exists()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e("StoreCatalog", "Unreadable " + file, e);
            return new JSONObject();
        }
    }
}
