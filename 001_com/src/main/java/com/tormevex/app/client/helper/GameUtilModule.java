/*
 * Gives React Native JavaScript a list of saved accounts, kept as JSON encrypted with DESUtils in
 * vv/common.info.vv on external storage, plus two constants naming the account and avatar keys.
 * getAccontInfos resolves the decrypted JSON text or false; writeAccontInfos rewrites the list
 * with the given account at the end and resolves true or false. The read creates an empty file
 * when none exists, while the write resolves false without that file, so on a fresh device a read
 * must come first.
 */
package com.tormevex.app.client.helper;

import android.os.Environment;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.tormevex.app.client.utils.DESUtils;
import com.tormevex.app.client.utils.FileUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@ReactModule(name = "GameUtilModule")
public class GameUtilModule extends ReactContextBaseJavaModule {

    private static final String TAG = "ReactNativeJS";

    private ReactApplicationContext reactContext;

    public GameUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * These constants are visible to JavaScript and name the keys used in each stored account
     * object.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = MapBuilder.newHashMap();
        constants.put("ACCOUNT_KEY", "account");
        constants.put("AVATAR_KEY", "avatar");
        return constants;
    }

    /**
     * 读取共享本地配置文件
     */
    @ReactMethod
    public void getAccontInfos(Promise promise) {
        // Resolves false when the file cannot be created or read, when decryption throws, and when
        // the file is empty, since accountsJSON then stays null; otherwise it resolves the
        // decrypted text without parsing it.
        String localConfigPath = Environment.getExternalStorageDirectory() + "/vv/common.info.vv";
        File cmnFile = new File(localConfigPath);
        String accountsJSON = null;
        try {
            if (!cmnFile.exists()) {
                cmnFile.createNewFile();
            }
            String data = FileUtils.readFileUTF8(cmnFile);
            if (!TextUtils.isEmpty(data)) {
                DESUtils mDESUtils;
                mDESUtils = new DESUtils();
                accountsJSON = mDESUtils.decrypt(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.resolve(false);
            return;
        }

        if(accountsJSON == null){
            promise.resolve(false);
        }else{
            promise.resolve(accountsJSON);
        }
    }

    /**
     * Entries with no account, and any entry with the given account, are dropped before the new
     * pair is appended, so a repeat login moves that account to the end with its new avatar. For
     * example [a, b] plus a becomes [b, a].
     */
    @ReactMethod
    public void writeAccontInfos(String account,String avatar,Promise promise){
    String localConfigPath = Environment.getExternalStorageDirectory() + "/vv/common.info.vv";
    File cmnFile = new File(localConfigPath);
    if (!cmnFile.exists()) {
        promise.resolve(false);
        return ;
    }else{
        try {
            String data = FileUtils.readFileUTF8(cmnFile);
            // An empty file counts as an empty JSON array, so the first account can still be
            // added.
            String accountsJSON = "[]";
            if (!TextUtils.isEmpty(data)) {
                DESUtils mDESUtils = new DESUtils();
                accountsJSON = mDESUtils.decrypt(data);
            }
            JSONArray configData = new JSONArray(accountsJSON);

            LinkedList<JSONObject> accounts = new LinkedList<JSONObject>();
            for (int i = 0; i < configData.length(); i++) {
                JSONObject itemObject = configData.getJSONObject(i);
                if (TextUtils.isEmpty(itemObject.optString("account"))) {
                    continue;
                } else if (itemObject.getString("account").equals(account)) { // 去重复账号
                    continue;
                } else {
                    accounts.addLast(itemObject);
                }
            }

            JSONObject newItem = new JSONObject();
            newItem.put("account", account);
            newItem.put("avatar", avatar);
            accounts.addLast(newItem); // 当前账号放在最后
            JSONArray accountsObj = new JSONArray();
            for (int i = 0; i < accounts.size(); i++) {
                accountsObj.put(i, accounts.get(i));
            }
            accountsJSON = accountsObj.toString();
            DESUtils mDESUtils = new DESUtils();
            FileUtils.writeFileUTF8(cmnFile, mDESUtils.encrypt(accountsJSON), false);
        }catch(Exception e){
            e.printStackTrace();
            promise.resolve(false);
            return;
        }
    }
        // Reached only when no exception was thrown while reading, rebuilding and writing the
        // list.
        promise.resolve(true);
}

    /**
     * Returns the same name as the ReactModule annotation; JavaScript finds the module by this
     * name.
     */
    @Override
    public String getName() {
        return "GameUtilModule";
    }
}
