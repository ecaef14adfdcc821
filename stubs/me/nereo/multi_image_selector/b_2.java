// Stand-in for the multi image selector's builder (me.nereo.multi_image_selector.b_2): sets the picker's extras
// and starts MultiImageSelectorActivity for a result.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class b_2 {
    private boolean showCamera = true;
    private int maxCount = 9;
    private int mode = MultiImageSelectorActivity.MODE_MULTI;
    private ArrayList<String> origin;

    /** 创建 */
    public static b_2 a(Context context) {
        return new b_2();
    }

    /** 是否显示拍照 */
    public b_2 a(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /** 最多选择张数 */
    public b_2 a(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** 单选 */
    public b_2 b() {
        this.mode = MultiImageSelectorActivity.MODE_SINGLE;
        return this;
    }

    /** 多选 */
    public b_2 c() {
        this.mode = MultiImageSelectorActivity.MODE_MULTI;
        return this;
    }

    /** 已选中的图片 */
    public b_2 a(ArrayList<String> origin) {
        this.origin = origin;
        return this;
    }

    /** 打开选择界面 */
    public void a(Activity activity, int requestCode) {
        // This stub starts the picker without first checking the storage read permission; when
        // that permission is missing, the library's builder shows a toast and does not start.
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
        if (origin != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, origin);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
