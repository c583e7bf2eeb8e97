/*
 * Fetches the player's tools from the arena inventory endpoint and shows one PropView row for each
 * tool with a positive amount. onCreate sends the request keyed by the user id, and showItems
 * parses the reply and rebuilds the list. emptyText serves either as the empty-bag message or as
 * the network error text, and the error text also covers any failure while parsing.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.game.InventoryItemBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.view.PropView;
import cn.edu.garmero.wordsnet_d.url.UrlConstants;
import cn.edu.garmero.wordsnet_d.util.http.RequestBuilder;

/**
 * The arena's bag: the tools the player holds (ids 901 to 905), as the server counts them.
 */
public class InventoryActivity extends Activity {
    private LinearLayout listLayout;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_inventory);
        listLayout = findViewById(R.id.game_inventory_list);
        emptyText = findViewById(R.id.game_inventory_empty);
        findViewById(R.id.game_inventory_close_btn).setOnClickListener(v -> finish());
        // The reply arrives asynchronously in showItems; a transport error only changes the text
        // and leaves any rows as they are.
        new RequestBuilder().url(UrlConstants.ARENA_INVENTORY)
                .param("t", UserPreferences.getUid())
                .listener(this::showItems)
                .errorListener(error -> emptyText.setText("网络不好,请稍后再试"))
                .send();
    }

    private void showItems(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A reply with success false is treated like a network error.
            if (!json.getBoolean("success")) {
                emptyText.setText("网络不好,请稍后再试");
                return;
            }
            List<InventoryItemBean> items = new Gson().fromJson(json.getString("list"),
                    new TypeToken<List<InventoryItemBean>>() {}.getType());
            // Clears earlier rows so the list matches this reply only.
            listLayout.removeAllViews();
            for (InventoryItemBean item : items) {
                if (item.getAmount() > 0) {
                    PropView view = new PropView(this);
                    // The item id is mapped to a constant name by subtracting 900, so id 903 gives
                    // PROP3; an id with no matching constant makes valueOf throw, and the catch
                    // below turns that into the error text.
                    view.setProp(PropView.PropType.valueOf("PROP" + (item.getId() - 900)), (int) item.getAmount());
                    listLayout.addView(view);
                }
            }
            emptyText.setText("背包里还没有道具");
            // The empty-bag text is set every time but shown only when no row was added, for
            // instance when every amount is zero.
            emptyText.setVisibility(listLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            emptyText.setText("网络不好,请稍后再试");
        }
    }
}
