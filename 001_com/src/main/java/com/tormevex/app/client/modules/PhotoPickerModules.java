/*
 * Exposes an image picker and camera capture to JavaScript as "PhotoPickerModule", built on
 * PictureSelector. Each picker entry point stores its callback in the shared field and checks for
 * an activity and for granted storage and camera permissions. It then sets a request code, merges
 * caller options into the module's fields and launches PictureSelector. onActivityResult matches
 * that code, keeps the chosen media in selectList and answers the stored callback with one map per
 * image. selectList persists between calls: it pre-selects items in the next gallery launch and
 * backs previewImage and the remove methods, while getLocalPhoto returns the first local image
 * folder after a runtime permission request.
 */
package com.tormevex.app.client.modules;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.module.annotations.ReactModule;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.model.LocalMediaLoader;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.DebugUtil;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ReactModule(name = "PhotoPickerModule")
public class PhotoPickerModules extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final String TAG = "ReactNativeJS_PhotoPickerModules";
    private final ReactApplicationContext reactContext;
    private ResponseHelper responseHelper;
    /**
     * Overwritten by every entry point, so when two requests overlap, the result goes to the
     * latest caller's callback.
     */
    protected Callback callback;

    /**
     * The option fields below are defaults that parseOptions overwrites only for keys that are
     * present; values persist across calls, so an option passed once stays in effect for later
     * calls that omit it.
     */
    private int maxSelectNum = 9;
    private int compressGrade = 3;
    private int selectMode = 2;
    private boolean isZoomAnim = true;
    private int glideOverrideWidth = 160;
    private int glideOverrideHeight = 160;
    private boolean isGift = true;
    private boolean isOpenClickSound = false;
    private int imageSpanCount = 3;
    private int minSelectNum = 1;
    private boolean isCompress = false;
    private int chooseMode = PictureMimeType.ofImage();
    /**
     * Request code passed to forResult: 188 for single pick, 189 for multiple pick, 190 for the
     * camera; onActivityResult accepts only these three.
     */
    private int onActivityResultCode;
    private ReadableMap options;
    /**
     * Last picked result; it is passed to selectionMedia so the next gallery opens with these
     * items pre-selected, and previewImage indexes into it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private int themeId = com.luck.picture.lib.R.style.picture_default_style;

    public PhotoPickerModules(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.reactContext.addActivityEventListener(this);
        this.responseHelper = new ResponseHelper();
    }


    @ReactMethod
    public void sigleImageSelector(ReadableMap options, Callback callback) {
        Activity activity = getCurrentActivity();
        // The callback is stored before the activity check, so even a call that fails here
        // replaces the previously pending callback.
        this.callback = callback;
        if (activity == null) {
            DebugUtil.i("currentActivity == null");
            responseHelper.invokeError(callback, "can't find current Activity");
            return;
        }
        // When this returns false, permissionsCheck has already sent the error to the callback.
        if (!permissionsCheck(callback)) {
            DebugUtil.i("permissionsCheck:false");
            return;
        }
        selectMode = 1;
        // These are set before parseOptions, so an options maxSelectNum of 5 still replaces this
        // 1.
        maxSelectNum = 1;
        onActivityResultCode = 188;//标志来自单选图片
        this.options = options;
        parseOptions(this.options);
        pictureSelector();
    }

    @ReactMethod
    public void multipleImageSelector(ReadableMap options, Callback callback) {
        Activity activity = getCurrentActivity();
        this.callback = callback;
        if (activity == null) {
            responseHelper.invokeError(callback, "can't find current Activity");
            return;
        }
        if (!permissionsCheck(callback)) {
            return;
        }
        selectMode = 2;
        maxSelectNum = 9;
        onActivityResultCode = 189;//标志来自多选图片
        this.options = options;
        parseOptions(this.options);
        pictureSelector();
    }

    @ReactMethod
    public void openCamera(ReadableMap options, Callback callback) {
        Activity activity = getCurrentActivity();
        this.callback = callback;
        if (activity == null) {
            responseHelper.invokeError(callback, "can't find current Activity");
            return;
        }
        if (!permissionsCheck(callback)) {
            return;
        }
        this.callback = callback;
        onActivityResultCode = 190;//标志来自拍照取图片
        this.options = options;
        parseOptions(this.options);
        openCamera();
    }

    @ReactMethod
    public void getLocalPhoto(Callback callback) {
        this.callback = callback;
        // Unlike the picker entry points, this one asks for READ_EXTERNAL_STORAGE at runtime; on
        // denial or error the callback is never called.
        RxPermissions permissions = new RxPermissions(getCurrentActivity());
        permissions.request(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean grand) {
                        if (grand) {
                            // Reads the field rather than a captured argument, so a picker call
                            // made while the permission dialog is open changes where the photos
                            // go.
                            readLocalMedia(PhotoPickerModules.this.callback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void readLocalMedia(Callback callback) {
        this.callback = callback;
        // Loads image folders only; the first folder the loader returns is used. Nothing is sent
        // if there are no folders or the folder is empty.
        LocalMediaLoader mediaLoader = new LocalMediaLoader((FragmentActivity) getCurrentActivity(), PictureMimeType.ofImage(), false, 0);
        mediaLoader.loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                DebugUtil.i("loadComplete:" + folders.size());
                if (folders.size() > 0) {
                    LocalMediaFolder folder = folders.get(0);
                    folder.setChecked(true);
                    List<LocalMedia> localImg = folder.getImages();
                    DebugUtil.i("localImg:" + localImg.size());
                    if (localImg.size() > 0) {
                        responseHelper.invokeArrayResponse(PhotoPickerModules.this.callback, getResponseArray(localImg));
                    }
                }
            }
        });
    }

    /**
     * delete cache
     */
    @ReactMethod
    public void deleteCache() {
        PictureFileUtils.deleteCacheDirFile(getCurrentActivity());
    }

    @ReactMethod
    public void removePhotoAtIndex(int index) {
        // An index at or past the end of the list is silently ignored.
        if (selectList != null && selectList.size() > index) {
            selectList.remove(index);
        }
    }

    @ReactMethod
    public void removeAllPhoto() {
        if (selectList != null) {
            // Assigns a fresh list, so the next gallery opens with nothing pre-selected.
            selectList = new ArrayList<>();
        }
    }

    @ReactMethod
    public void previewImage(int index) {
        LocalMedia media = selectList.get(index);
        int mimeType = PictureMimeType.pictureToVideo(media.getPictureType());
        // Case 1 opens the whole selectList at index in the picture preview; cases 2 and 3 open
        // only this item's path in the video or audio viewer; any other value does nothing.
        switch (mimeType) {
            case 1:
                PictureSelector.create(getCurrentActivity()).externalPicturePreview(index, selectList);
                break;
            case 2:
                PictureSelector.create(getCurrentActivity()).externalPictureVideo(media.getPath());
                break;
            case 3:
                PictureSelector.create(getCurrentActivity()).externalPictureAudio(media.getPath());
                break;
        }
    }

    /**
     * Uses the current field values, so the caller must have set the request code and run
     * parseOptions first; the result comes back through onActivityResult under
     * onActivityResultCode.
     */
    private void pictureSelector() {
        PictureSelector.create(getCurrentActivity())
                .openGallery(chooseMode)
                .theme(themeId)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(minSelectNum)
                .imageSpanCount(imageSpanCount)
                .selectionMode(selectMode)//PictureConfig.SINGLE,PictureConfig.MULTIPLE
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(isZoomAnim)
                .compress(isCompress)
                .compressMode(1)
                .compressGrade(compressGrade)
                .glideOverride(glideOverrideWidth, glideOverrideHeight)
                .isGif(isGift)
                .openClickSound(isOpenClickSound)
                .selectionMedia(selectList)
                .forResult(onActivityResultCode);
        DebugUtil.i("onActivityResultCode");
    }


    /**
     * Of the parsed options, only isCompress reaches the camera builder; compressGrade is fixed at
     * 3 here and selection limits do not apply.
     */
    private void openCamera() {
        PictureSelector.create(getCurrentActivity())
                .openCamera(PictureMimeType.ofImage())
                .theme(themeId)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .compressGrade(3)
                .isCamera(true)
                .compress(isCompress)
                .compressMode(1)
                .forResult(onActivityResultCode);
    }

    private WritableMap getResponseMap(LocalMedia media, int id) {
        String path;
        if (!media.isCompressed()) {
            path = media.getPath();
        } else {
            path = media.getCompressPath();
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            WritableMap map = Arguments.createMap();
            map.putDouble("width", (double) options.outWidth);
            map.putDouble("height", (double) options.outHeight);
            map.putString("type", "image");
            map.putString("uri", "file://" + path);
            map.putInt("id", id);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null only if building the map throws; onActivityResult skips such items, so ids
        // in the array can have gaps.
        return null;
    }

    /**
     * Uses only the original path, never a compressed one, and reads no size; readLocalMedia sends
     * this lighter form.
     */
    private WritableArray getResponseArray(List<LocalMedia> medias) {
        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < medias.size(); i++) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("uri", "file://" + medias.get(i).getPath());
            writableArray.pushMap(writableMap);
        }
        return writableArray;
    }

    private WritableArray getResponseArray2(ArrayList<HashMap<String, String>> medias) {
        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < medias.size(); i++) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("uri", medias.get(i).get("thumbnail_path"));
            writableMap.putString("thumbnail", medias.get(i).get("image_id_path"));
            writableArray.pushMap(writableMap);
        }
        return writableArray;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DebugUtil.v("------------requestCode:" + requestCode + "   resultCode:" + resultCode);
        // Cancelled or failed activity results are ignored, so the callback is not called for
        // them.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188://单选
                case 189://多选
                case 190://拍照
                    if (callback == null) {
                        System.out.println("callback NULL!!!!!");
                        return;
                    }
                    // The new list replaces selectList only when it is non-empty; an empty result
                    // keeps the previous selection and reports a cancel instead.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (!selectList.isEmpty() && selectList.size() > 0) {
                        this.selectList = selectList;
                        WritableArray arr = new WritableNativeArray();
                        for (int i = 0; i < selectList.size(); i++) {
                            // The id is the item's position in the returned list.
                            WritableMap map = getResponseMap(selectList.get(i), i);
                            if (map != null) {
                                arr.pushMap(map);
                            }
                        }
                        responseHelper.invokeArrayResponse(callback, arr);
                    } else {
                        responseHelper.invokeCancel(callback);
                    }
                    break;
            }
        }
    }

    /**
     * Reads only the keys listed here; selectMode, compressMode and the theme cannot be set from
     * JS.
     */
    private void parseOptions(ReadableMap options) {
        if (options.hasKey("chooseMode")) {
            chooseMode = options.getInt("chooseMode");
        }
        if (options.hasKey("maxSelectNum")) {
            maxSelectNum = options.getInt("maxSelectNum");
        }
        if (options.hasKey("compressGrade")) {
            compressGrade = options.getInt("compressGrade");
        }
        if (options.hasKey("isZoomAnim")) {
            isZoomAnim = options.getBoolean("isZoomAnim");
        }
        if (options.hasKey("isCompress")) {
            isCompress = options.getBoolean("isCompress");
        }
        if (options.hasKey("glideOverrideWidth")) {
            glideOverrideWidth = options.getInt("glideOverrideWidth");
        }
        if (options.hasKey("glideOverrideHeight")) {
            glideOverrideHeight = options.getInt("glideOverrideHeight");
        }
        if (options.hasKey("isGift")) {
            isGift = options.getBoolean("isGift");
        }
        if (options.hasKey("isOpenClickSound")) {
            isOpenClickSound = options.getBoolean("isOpenClickSound");
        }
        if (options.hasKey("imageSpanCount")) {
            imageSpanCount = options.getInt("imageSpanCount");
        }
        if (options.hasKey("minSelectNum")) {
            minSelectNum = options.getInt("minSelectNum");
        }
    }

    private boolean permissionsCheck(Callback callback) {
        // Both WRITE_EXTERNAL_STORAGE and CAMERA must already be granted; this only checks and
        // never prompts, so picker and camera calls fail with "do not have permission" until those
        // permissions are granted elsewhere.
        int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(getCurrentActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasCameraPermission = ActivityCompat.checkSelfPermission(getCurrentActivity(), android.Manifest.permission.CAMERA);
        boolean hasPermission = (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED &&
                hasCameraPermission == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            responseHelper.invokeError(callback, "do not have permission");
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return "PhotoPickerModule";
    }

}
