/*
 * Container for the first tab, always opening the case input form; it also defines request codes
 * for camera, video and file-picker results.
 */
package tw.com.velnolia.app.ccfapp;

public class Tab1ContainerFragment extends BaseContainerFragment {
	
	//請求代碼
	public static final short REQUEST_CODE_ACTION_NEW_CASE_IMAGE_CAPTURE = 10101;// 開啟照相機Action識別碼
	public static final short REQUEST_CODE_ACTION_NEW_CASE_VIDEO_CAPTURE = 10102;// 開啟攝影機Action識別碼
	public static final short REQUEST_CODE_ACTION_NEW_CASE_GET_CONTENT_IMG = 10103;// 開啟檔案瀏覽器Action識別碼
	public static final short REQUEST_CODE_ACTION_NEW_CASE_CUSTOM_IMG_PICKER = 10104; 

	@Override
	protected void initView() {
		//開始Form表單
		replaceFragment(new InputCaseFragment(), false);	
	}

}
