/*
 * Collects photos for a customer case, hands each batch to a background service for upload, and
 * submits the case through API requests. queryData reads the launch arguments and queues whats on
 * NewCaseHandler: request a new case id, reset the service's case, open an image source, or load
 * the service's current case. Picked files come back in onActivityResult, are appended to
 * listSelectedImage and sent to the service with WHAT_SEND_FILE. Upload broadcasts in
 * onMessageReceiver then mark photos done or failed, and SelectedImageAdapter redraws their state.
 * caseInfo, listSelectedImage and hmSelectedImage are shared by the handlers, adapter and menus,
 * and setCaseInfo rebuilds the two collections from caseInfo.
 */
package tw.com.velnolia.app.ccfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import tw.com.velnolia.app.ccfapp.api.APIExecutor;
import tw.com.velnolia.app.ccfapp.api.CaseResendRequest;
import tw.com.velnolia.app.ccfapp.api.CaseStep1Request;
import tw.com.velnolia.app.ccfapp.api.CaseStep3Request;
import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.CasePhoto;
import tw.com.velnolia.app.ccfapp.data.SubmitCaseInfo;
import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;
import tw.com.velnolia.app.ccfapp.imagepicker.ui.ImagePickerActivity;
import tw.com.velnolia.app.ccfapp.imagepicker.utils.ImageInternalFetcher;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.OnServiceMessageReceiver;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationManager;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.ccfapp.protocols.messages.AskMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.BroadcastMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.CaseAPIMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.CaseMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.ServiceReplyBroadcast;
import tw.com.velnolia.app.ccfapp.service.handler.ReplyHandler;
import tw.com.velnolia.app.ccfapp.utils.APIExecutorHandler;
import tw.com.velnolia.app.ccfapp.utils.AlertUtility;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.ccfapp.utils.StorageUtility;
import tw.com.velnolia.app.httpclient.ProgressInfo;
import tw.com.velnolia.app.utils.CommonUtils;
import tw.com.velnolia.app.utils.FileUtility;
import tw.com.velnolia.app.utils.ImageFileUtility;
import tw.com.velnolia.app.utils.JSONUtility;
import tw.com.velnolia.app.utils.LogUtility;
import tw.com.velnolia.app.utils.ResourceConvertUtility;

public class NewCaseFragment extends AbstractContentFragment implements OnServiceMessageReceiver {
	/**
	 * Read by SelectedImageAdapter.getView. Every notifyDataSetChanged call except the one after a
	 * delete sets it false first, so normally only the status icons of recycled cells change.
	 */
	private boolean blnRefreshImage = false;
	/**
	 * Set true when queryData starts an image action and false again only in cleanCaseInfo; while
	 * true, initData just refills the view from the kept case instead of initializing.
	 */
	private boolean inProcess = false;
	
	private ServiceCommunicationManager serviceMgr;
	private ImageInternalFetcher mImageFetcher;
	
	@SuppressLint("HandlerLeak")
	class ServiceReplyHandler extends ReplyHandler {
		ServiceReplyHandler(Context context) {
			this.context = context;
		}
		
		@Override
		protected void processGoodjob(ServiceCommunicationProtocol.Command cmd, Message msg) {
			int arg2 = msg.arg2;
			switch(cmd) {
			case CASE :
				if(arg2 >= 0 && CaseMessage.ProcessType.values().length > arg2) {
					CaseMessage.ProcessType caseType = CaseMessage.ProcessType.values()[msg.arg2];
					// A CASE_DONE reply ends the case the same way the send-case alert callback
					// does.
					if(caseType == CaseMessage.ProcessType.CASE_DONE) {
						cleanCaseInfo();
					}
				}
	        	break;
			case ASK:
				if(arg2 >= 0 && AskMessage.ProcessType.values().length > arg2) {
					AskMessage.ProcessType askType = AskMessage.ProcessType.values()[arg2];
					// The CASE_INFO reply carries the case as a JSON string; it replaces caseInfo
					// and rebuilds the photo list.
					if(askType  == AskMessage.ProcessType.CASE_INFO && msg.obj != null) {
						setCaseInfo((SubmitCaseInfo)JSONUtility.transferToData((String)msg.obj, SubmitCaseInfo.class));
					}
				}
				// Closes the dialog queryData opened before WHAT_LOAD_CASE, whether or not the
				// reply held a case.
				dismissProcess();
				break;
			default:
				break;
			}
			
			super.processGoodjob(cmd, msg);
		}
	}
	/**
	 * replyHandler wrapped in replyMessenger; WHAT_LOAD_CASE and WHAT_SEND_FILE pass it with their
	 * commands so the replies reach ServiceReplyHandler.
	 */
	private ServiceReplyHandler replyHandler;
	private Messenger replyMessenger;
	
	private static final String DEFAULT_CAPTURE_TYPE_IMG = "jpg";
	/**
	 * pickImage launches with these request codes and onActivityResult branches on them; any code
	 * other than capture or custom picker is read there as a content pick.
	 */
	public static final int REQUEST_CODE_ACTION_NEW_CASE_IMAGE_CAPTURE = 10101;
	public static final int REQUEST_CODE_ACTION_NEW_CASE_GET_CONTENT_IMG = 10103;
	public final static int REQUEST_CODE_ACTION_NEW_CASE_CUSTOM_IMG_PICKER = 10104;
	
	/**
	 * queryData resets the image action to 0 and both ids to empty after reading them, so a later
	 * queryData on the same arguments does not repeat the action.
	 */
	public static final String ARGS_IMAGE_ACT = "imageAction";
	public static final String ARGS_CUST_ID = "custID";
	public static final String ARGS_CASE_ID = "caseID";
	/**
	 * queryData only tests that the image action is positive; any of these values opens the custom
	 * picker.
	 */
	public static final int IMAGE_ACT_PICK = 0x01;
	public static final int IMAGE_ACT_CAPTURE = 0x02;
	public static final int IMAGE_ACT_IMG_PICKER = 0x03;
	/**
	 * setSystemServices registers this fragment under this key and packageMessage tags every
	 * outgoing command with it.
	 */
	public static final String MSG_KEY_RECEIVER_CALLBACK = "NewCaseFragment.Service.Callback";
	
	private static final int RESULT_IMAGE_PICKER = 9000;
	/**
	 * Message whats for NewCaseHandler. WHAT_LOAD_CASE, WHAT_GET_CASE_ID and WHAT_SEND_CASE_DONE
	 * are also stored in processWhat so handleWhatDone can tell which API result arrived.
	 */
	private static final int WHAT_GET_CASE_ID = 100100;
	private static final int WHAT_LOAD_CASE = 100101;
	private static final int WHAT_PICK_IMAGE = 100102;
	private static final int WHAT_SEND_FILE = 100103;
	private static final int WHAT_SEND_CASE_DONE = 100104;
	private static final int WHAT_IMAGE_DONE = 100201;
	private static final int WHAT_RESET_CASE = 100202;
	private static final int WHAT_CHECK_UPLOAD_STAT = 100203;
	
	// set while the upload status is being polled
	private boolean checkState = false;
	// vendno, vno, vno2 record ext data
	public static final String ARGS_VENDNO = "VENDNO", ARGS_VNO = "VNO", ARGS_VNO2 = "VNO2";
	/**
	 * Read once from the arguments in initData and passed to CaseStep1Request when a new case id
	 * is requested.
	 */
	private String strVENDNO = "", strVNO = "", strVNO2 = "";
	
	// for compress image
	private HashMap<String, Bitmap> cacheCompressImgs;
	private HashMap<String, UploadImageHolder> cacheFrontHolder;
	/**
	 * Both bitmap caches are keyed by the photo's list index as a string, and cleanBitmap recycles
	 * every live entry before clearing them.
	 */
	private HashMap<String, Bitmap> cacheGrayImgs;
	/**
	 * Decode size in pixels that getCompressImage uses while the adapter has not yet measured a
	 * grid cell.
	 */
	private static final int COMPRESS_IMAGE_SIZE = 100;
	private static final short COMPRESS_IMAGE_SCALE = 3;
	/**
	 * Grid column count; findViews replaces this default with the resource value, and the first
	 * new grid cell divides the parent width by it.
	 */
	private int imgGridCN = 3;
	/**
	 * 0 means the cell size is not known yet; the adapter sets the width from the parent and makes
	 * the height equal to it.
	 */
	private int ImgEachWidth = 0;
	private int ImgEachHeight = 0;
	
	private CCFApplication app;
	private TextView textCustId, textAttrImg;
	/**
	 * Current case with customer id, case id, resend flag and photos; null until loaded or
	 * created, and set back to null by cleanCaseInfo.
	 */
	private SubmitCaseInfo caseInfo;
	/**
	 * Photos in grid order. Picking the same path again adds the same CasePhoto a second time,
	 * while hmSelectedImage keeps one entry per full path.
	 */
	private ArrayList<CasePhoto> listSelectedImage;
	private HashMap<String,CasePhoto> hmSelectedImage;
	private GridView gridImages;
	private BaseAdapter adapterSelectedImage;
	private Button buttonPickImage, buttonReturnToInputCase, buttonSendCase;
	private NewCaseHandler mHandler;
	/**
	 * True when opened with an existing case id; selects the resend API, the label text and where
	 * cleanCaseInfo navigates.
	 */
	private boolean isResend = false;
	/**
	 * Written by postProcess, read and reset to 0 by handleWhatDone.
	 */
	private int processWhat = 0;
	
	/**
	 * dismissProcess closes and nulls this, so calling it twice is harmless.
	 */
	private ProgressDialog processDialog;
	
	/**
	 * Capture root, resolved once in findViews; captures are copied here, and getCompressImage
	 * uses it as a prefix test.
	 */
	private String imgPath = null;
	/**
	 * Created lazily by getCaptureTempFile and reused for every capture.
	 */
	private File tmpFile;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.newcase_fragment, null);
	}
	
	@Override
	protected int getActivityMainLayout() {
		return R.id.tabRoot;
	}
	
	@Override
	protected void findViews(){
		if(imgPath == null){
			imgPath = StorageUtility.getCurrentCaptureRoot(getActivity());
		}
		
		textCustId = (TextView) getView().findViewById(R.id.textCustID);
		gridImages = (GridView) getView().findViewById(R.id.gridImages);
		buttonReturnToInputCase = (Button) getView().findViewById(R.id.buttonReturnInputCase);
		buttonPickImage = (Button) getView().findViewById(R.id.buttonPickImage);
		buttonSendCase = (Button) getView().findViewById(R.id.buttonSendCase);
		// The column count comes from resources, so it can differ by layout.
		imgGridCN = getActivity().getResources().getInteger(R.integer.int_newcase_image_columns);
		
		textAttrImg = (TextView) getView().findViewById(R.id.textAttrImage);
		
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void initData(Bundle savedInstanceState) {
		// During an image action the fragment keeps its data across view re-creation, so only the
		// new views are refilled from caseInfo.
		if(inProcess) {
			if(caseInfo != null){
				textCustId.setText(caseInfo.getCustId());
				blnRefreshImage = false;
		        adapterSelectedImage.notifyDataSetChanged();
			}
		} else if(mHandler == null) {//first time
			app = (CCFApplication)getActivity().getApplication();
			app.loadProfile();
			mHandler = new NewCaseHandler(getActivity());
			replyHandler = new ServiceReplyHandler(getActivity());
			replyMessenger = new Messenger(replyHandler);
			listSelectedImage = new ArrayList<CasePhoto>();
			hmSelectedImage = new HashMap<String, CasePhoto>();
			cacheFrontHolder = new HashMap<String, UploadImageHolder>();
			cacheCompressImgs = new HashMap<String, Bitmap>();
			cacheGrayImgs = new HashMap<String, Bitmap>();
			
			int thumbHeight = 400;
			// The adapter loads every grid image through this fetcher; onDestroy clears and closes
			// its cache.
			mImageFetcher = new ImageInternalFetcher(getActivity(), thumbHeight);
			
			// getArguments must be non-null here, unlike in queryData where it is checked.
			strVENDNO = getArguments().getString(ARGS_VENDNO);
			strVNO = getArguments().getString(ARGS_VNO);
			strVNO2 = getArguments().getString(ARGS_VNO2);
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        app = null;
		if(mImageFetcher != null){
			mImageFetcher.clearCache();
			mImageFetcher.closeCache();
			mImageFetcher = null;
		}
		// Removes both service registrations so broadcasts no longer reach this fragment.
		destroy();
    }
	
	@Override
	protected void queryData() {
		
		// With no arguments the action stays 0, meaning no image action.
		int imgAct = 0;
		Bundle args = getArguments();
		// double-check arguments isn't null
		if(args != null)
			imgAct = args.getInt(ARGS_IMAGE_ACT);
		
		String strCustID = null;
		String strCaseID = null;
		if(args != null) {
			strCustID = args.getString(ARGS_CUST_ID);
			strCaseID = args.getString(ARGS_CASE_ID);
		}
	    
        if(imgAct > 0) {//pick from action
        	dismissProcess();
			processDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);
        	
        	// The arguments are consumed before work is queued, so the next queryData falls
        	// through to the load or log branches.
        	args.putInt(ARGS_IMAGE_ACT, 0);
        	args.putString(ARGS_CUST_ID, "");
        	args.putString(ARGS_CASE_ID, "");
        	// Only a default branch exists: every positive action becomes the custom picker
        	// request code.
        	switch(imgAct) {
        	default :
        		imgAct = REQUEST_CODE_ACTION_NEW_CASE_CUSTOM_IMG_PICKER;
        		
    			inProcess = true;
        		// With a case id, photos are added to an existing case: caseInfo is rebuilt with
        		// only the two ids, the service case is reset to it, then the picker opens. Both
        		// messages are on the same handler, so they run in that order.
        		if(! TextUtils.isEmpty(strCaseID)) { // resend image
        			isResend = true;
        			resetCustId(strCustID);
        			setCaseId(strCaseID);
        			caseInfo.setResend(isResend);
        			mHandler.sendEmptyMessage(WHAT_RESET_CASE);
        			
        			Message pickImg = mHandler.obtainMessage(WHAT_PICK_IMAGE, imgAct, 0, null);
     				mHandler.sendMessage(pickImg);
        		} else { // new case
        			// Trace: arg1 is WHAT_PICK_IMAGE and arg2 is 10104. handleOtherWhat copies
        			// both into getCaseId; once the id arrives, handleWhatDone sends what
        			// WHAT_PICK_IMAGE with arg1 10104, which opens the custom picker.
        			Message getCaseId = mHandler.obtainMessage(WHAT_GET_CASE_ID, WHAT_PICK_IMAGE, imgAct, strCustID);
        			isResend = false;
        			mHandler.sendMessage(getCaseId);
        		}
        		break;
        	}
        } else if(! TextUtils.isEmpty(strCaseID)) { // resend image
        	isResend = true;
			resetCustId(strCustID);
			setCaseId(strCaseID);
			caseInfo.setResend(isResend);
			
			args.putInt(ARGS_IMAGE_ACT, 0);
        	args.putString(ARGS_CUST_ID, "");
        	args.putString(ARGS_CASE_ID, "");
        	
        	processDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);
        	mHandler.sendEmptyMessage(WHAT_RESET_CASE);
        } else if(caseInfo == null || TextUtils.isEmpty(caseInfo.getCustId())) {
        	processDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);
			mHandler.sendEmptyMessage(WHAT_LOAD_CASE);
        } else {
        	log.w("queryData",
        			"no need to get data from service, checkout case-info: caseInfo:"
        			+ caseInfo + "; cust_id:" + (caseInfo == null ? "" : caseInfo.getCustId())
        			+ "; case_id:" + (caseInfo == null ? "" : caseInfo.getCaseId())
        			+ "; photo.size:" + (caseInfo == null ? 0 : (caseInfo.getPhotos() == null ? 0 : caseInfo.getPhotos().length))
        			+ "; img-collections.size:" + listSelectedImage.size());
        }
        
        if(isResend){
    		textAttrImg.setText(R.string.str_addCasePhotos);
    	} else {
        	textAttrImg.setText(R.string.str_photos);
        }
	}

	@Override
	protected void setAdapter() {
		// Created once over listSelectedImage itself, so list changes show after
		// notifyDataSetChanged without rebuilding the adapter.
		if(adapterSelectedImage == null) {
	        adapterSelectedImage = new SelectedImageAdapter(getActivity(), listSelectedImage);
		}
		gridImages.setAdapter(adapterSelectedImage);
        blnRefreshImage = false;
        adapterSelectedImage.notifyDataSetChanged();
	}
	
	@Override
	protected void setSystemServices() {
		// Registered under two keys; destroy removes both.
		serviceMgr = ServiceCommunicationManager.getInstence(getActivity().getApplicationContext());
		serviceMgr.registerOnServiceMessageReceiver(MSG_KEY_RECEIVER_CALLBACK, this);
		serviceMgr.registerOnServiceMessageReceiver(ServiceCommunicationManager.SML_KEY_SERVICE_REPLY, this);
	}

	@Override
	protected void setLinstener() {
		
		buttonReturnToInputCase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertUtility.showConfirm(getActivity(), 
						R.string.str_confirm_return_input_case, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0: //YES
							returnToLastFragment();
							break;
						case 1: //NO
							break;
						}
						dialog.dismiss();
					}
				});
			}
		});
		
		buttonPickImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				pickImage(REQUEST_CODE_ACTION_NEW_CASE_CUSTOM_IMG_PICKER);
			}
		});
		
		buttonSendCase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog covers the scan of listSelectedImage; the confirm text warns when any
				// photo is not done yet.
				processDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);
				int confirm_title  =R.string.str_confirm_send;
				for(CasePhoto cp : listSelectedImage){
					if(! cp.isDone()){
						confirm_title  =R.string.str_confirm_send_uploadNotDone;
						break;
					}
				}
				dismissProcess();
				AlertUtility.showConfirm(getActivity(), 
						confirm_title, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choice 0 is yes, as in the return dialog; the new dialog stays open
						// until handleWhatDone or postProcess closes it.
						if(which == 0) {
							processDialog = ProgressUtils.startProgressDialog(getActivity(), 0, null);
							mHandler.sendEmptyMessage(WHAT_SEND_CASE_DONE);
						}
					}
				});
			}
        });
	}
	
	private void returnToLastFragment() {
		super.popFragment();
	}
	
	@SuppressLint("NewApi")
	private File[] getResultFiles(Intent data) {
	            Uri uri = data.getData();
	            if(uri != null) {
	            	File f = ResourceConvertUtility.convertToFile(getActivity(), uri);
	            	return new File[]{f};
	            } else {
	            	// The version test uses app.getAppVer rather than reading Build.VERSION
	            	// directly.
	            	if(app.getAppVer() >= Build.VERSION_CODES.JELLY_BEAN) {
	            		ClipData clipData = data.getClipData();
	            		if(clipData != null) {
	            			int count = clipData.getItemCount();
	            			if(count > 0) {
	            				File[] files = new File[count];
		            			for(int i = 0; i < count; i++) {
		            				files[i] = ResourceConvertUtility.convertToFile(getActivity(), clipData.getItemAt(i).getUri());
		            			}
		            			
		            			return files;
	            			}
	            		}
	            	}
	            }
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results add nothing and go straight to the superclass.
		if(resultCode == Activity.RESULT_OK) {
			File[] fs = null;
			try {
				if(requestCode == REQUEST_CODE_ACTION_NEW_CASE_IMAGE_CAPTURE) {
		            // The camera always writes to the same temp file, so it is copied to a unique
		            // name: at currentTimeMillis 1234 the copy is imgPath/1234.jpg, and the next
		            // capture cannot overwrite it.
		            File tmpFile = getCaptureTempFile();
		            String imgFile = new StringBuilder(String.valueOf(imgPath)).append("/")
		            				.append(System.currentTimeMillis())
		            				.append(".").append(DEFAULT_CAPTURE_TYPE_IMG).toString();
		            try {
		            	File f = new File(imgFile);
		            	FileUtility.copy(tmpFile, f);
		            	fs = new File[]{f};
		            }catch(IOException ioe) {
		            	log.e("onActivityResult", "REQUEST_CODE_ACTION_IMAGE_CAPTURE", ioe);
		            }
				} else if(requestCode == REQUEST_CODE_ACTION_NEW_CASE_CUSTOM_IMG_PICKER) {
					if(resultCode == Activity.RESULT_OK){
						// The custom picker returns Uris whose paths are used directly as file
						// paths.
						Parcelable[] parcelableUris = data.getParcelableArrayExtra(ImagePickerActivity.TAG_IMAGE_URI);
						// Java doesn't allow array casting, this is a little hack
						Uri[] uris = new Uri[parcelableUris.length];
						System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

						int i = 0;
						fs = new File[uris.length];
						for(Uri uri: uris){
							uri.getPath();
							fs[i] = new File(uri.getPath());
							i++;
						}
					}
				} else {
					fs = getResultFiles(data);
				}
			}catch(Exception e) {
				log.e("onActivityResult", "process image fail", e);
			}
			
			if(fs == null || fs.length <= 0) {
				Toast.makeText(getActivity(), R.string.str_err_GET_IMAGE_FAILURE, Toast.LENGTH_SHORT).show();
			} else {
				// The upload message carries a separate SubmitCaseInfo with the current case id
				// and only the new files, so photos already sent are not sent again; this.caseInfo
				// must be set.
				SubmitCaseInfo caseInfo = new SubmitCaseInfo();
				caseInfo.setCaseId(this.caseInfo.getCaseId());
				caseInfo.setPhotos(new CasePhoto[fs.length]);
				CasePhoto image;
				for(int i = 0; i < fs.length; i++) {
					File f = fs[i];
					image = new CasePhoto(f);
					// A path already seen reuses its CasePhoto, keeping its done and progress
					// state; only a new photo gets its file length. The list still gets one more
					// entry.
					if(! hmSelectedImage.containsKey(image.getFullPath())) {
						hmSelectedImage.put(image.getFullPath(), image);
						image.setLength(f.length());
					} else {
						image = hmSelectedImage.get(image.getFullPath());
					}
					caseInfo.getPhotos()[i] = image;
					listSelectedImage.add(image);
				}

				// Hands the batch to the service; upload results come back as broadcasts to
				// onMessageReceiver.
				Message send = mHandler.obtainMessage(WHAT_SEND_FILE);
				send.obj = caseInfo;
				mHandler.sendMessage(send);
				
				blnRefreshImage = false;
		        adapterSelectedImage.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("InlinedApi")
	private void pickImage(int request_code) {
		Intent intent;
		switch(request_code) {
			case REQUEST_CODE_ACTION_NEW_CASE_IMAGE_CAPTURE:
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File tmpFile = getCaptureTempFile();
				// EXTRA_OUTPUT makes the camera write the full image to the temp file.
				Uri outputFileUri = Uri.fromFile(tmpFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				break;
			case REQUEST_CODE_ACTION_NEW_CASE_CUSTOM_IMG_PICKER:
				intent = new Intent(getActivity(), ImagePickerActivity.class); 
				break;
			default:
			if(app.getAppVer() >= Build.VERSION_CODES.JELLY_BEAN) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
	            intent.setType("image/*");
	            intent = Intent.createChooser(intent, getActivity().getString(R.string.str_pick_image));
			} else {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			}
			break;
		}
		// Launched through the parent fragment with the request code that onActivityResult here
		// tests.
		getParentFragment().startActivityForResult(intent, request_code);
	}
	
	private File getCaptureTempFile() {
		// Created once as capture.jpg in the temp directory; every capture reuses it.
		if(tmpFile == null) {
			tmpFile = new File(StorageUtility.getTempFileDir(getActivity()),
					new StringBuilder("capture.").append(DEFAULT_CAPTURE_TYPE_IMG).toString());
		}
		return tmpFile;
	}
	
	private void change2GrayImage(ImageView img) {
		Drawable drawable = img.getDrawable();
		if(drawable != null) {
			// Alpha 20 of 255 leaves the image mostly transparent.
			drawable.setAlpha(20);
		}
	}
	
	/**
	 * For a photo not done: the cached gray bitmap for its index, else the compressed image grayed
	 * at level 24, or the plain compressed image if graying returns null. A done photo is grayed
	 * at 48 on each call, with no cache or fallback, so it can be null.
	 */
	private Bitmap getGrayImage(Integer idx) {
		CasePhoto cp = listSelectedImage.get(idx);
		Bitmap gray = null;
		if(! cp.isDone()) {
			gray = cacheGrayImgs.get(idx.toString());
			if(gray == null) {
				Bitmap src = getCompressImage(idx);
				if(src != null) {
					gray = ImageFileUtility.grayImage(src, 24);
					if(gray == null) {
						gray = src;
					}
				}
			}
		} else {
			Bitmap src = getCompressImage(idx);
			if(src != null) {
				gray = ImageFileUtility.grayImage(src, 48);
			}
		}
		
		return gray;
	}
	
	private Bitmap getCompressImage(Integer idx) {
		// While ImgEachWidth is 0, images decode at 100 by 100; afterwards at the measured cell
		// size.
		return ImgEachWidth == 0 ? getCompressImage(idx, COMPRESS_IMAGE_SIZE, COMPRESS_IMAGE_SIZE) : getCompressImage(idx, ImgEachWidth, ImgEachHeight);
	}
	
	private Bitmap getCompressImage(Integer idx, int width, int height) {
		// A cache hit returns the stored bitmap; a miss decodes the file at the given size.
		Bitmap img = cacheCompressImgs.get(idx.toString());
		if(img == null) {
			CasePhoto photo = listSelectedImage.get(idx);
			img = ImageFileUtility.decodeImageFile(photo.getFullPath(), height, width);
			// Only files under imgPath, the captures this fragment copied, go through imageCanvas.
			if (photo.getFullPath().startsWith(imgPath)) {
				img = ImageFileUtility.imageCanvas(new File(photo.getFullPath()), img);
			}
		}
		return img;
	}

	Bundle packageMessage(CommunicateMessage commMsg) {
		// Adds the callback key so the command names this fragment's registered receiver.
		Bundle msg = commMsg.packageMessage();
		msg.putString(CommunicateMessage.MSG_KEY_RECEIVER_CALLBACK, MSG_KEY_RECEIVER_CALLBACK); 
		return msg;
	}
	
	@Override
	protected void renderUI() {
		// Uses adapterSelectedImage, which is why setCaseInfo calls this only once the adapter
		// exists.
		if(caseInfo != null){
			textCustId.setText(caseInfo.getCustId());
			blnRefreshImage = false;
	        adapterSelectedImage.notifyDataSetChanged();
		}
	}
	
	private void dismissProcess() {
		if(processDialog != null) {
			processDialog.dismiss();
			processDialog = null;
		}
	}
	
	/**
	 * Starts a fresh case holding only the customer id; setCaseInfo therefore empties the photo
	 * list, path map and caches.
	 */
	void resetCustId(String custId) {
		caseInfo = new SubmitCaseInfo();
		caseInfo.setCustId(custId);
		setCaseInfo(caseInfo);
	}

	/**
	 * Needs caseInfo to be non-null, as after resetCustId.
	 */
	void setCaseId(String caseId) {
		caseInfo.setCaseId(caseId);
	}

	void setCaseInfo(String caseInfo) {
		setCaseInfo((SubmitCaseInfo)JSONUtility.transferToData(caseInfo, SubmitCaseInfo.class));
	}
	
	/**
	 * Replaces the case, refills the list in photo order and the path map with the first photo per
	 * path. caseInfo must be non-null, and cached bitmaps are dropped because their index keys no
	 * longer match.
	 */
	void setCaseInfo(SubmitCaseInfo caseInfo) {
        this.caseInfo = caseInfo;
        listSelectedImage.clear();
        hmSelectedImage.clear();
        cacheFrontHolder.clear();
        cleanBitmap(false); // for out-of-memory error
        if(caseInfo.getPhotos() != null && caseInfo.getPhotos().length > 0){
        	for(CasePhoto cp : caseInfo.getPhotos()){
        		listSelectedImage.add(cp);
        		if(! hmSelectedImage.containsKey(cp.getFullPath())){
        			hmSelectedImage.put(cp.getFullPath(), cp);
        		}
        	}
        }
        // Before setAdapter the adapter is null, so rendering waits for setAdapter.
        if(adapterSelectedImage != null)
        	renderUI();
	}
	
	void cleanCaseInfo() {
		// The case id is saved before caseInfo is cleared, for the CaseViewFragment shown after a
		// resend.
		Bundle bundle = new Bundle();
		bundle.putString(CaseViewFragment.STR_CASE_ID, caseInfo.getCaseId());
		
		caseInfo = null;

		inProcess = false;
		// A new case leaves this fragment, switches to the second tab and resets it to its first
		// screen; a resend replaces this fragment with the case view for the same id.
		if(! isResend) {
			returnToLastFragment();
			((TabActivity)getActivity()).changeTab(TabActivity.TAB_2_TAG);
			((TabActivity)getActivity()).replaceTabToInit();
		} else {
			Fragment fragment = new CaseViewFragment();
			fragment.setArguments(bundle);
			replaceFragmentAndRemoveNow(fragment, false);
		}
	}

	@Override
	protected void saveData() {
	}

	@Override
	protected void releaseObject() {
		cleanBitmap(true);
	}
	
	/**
	 * Recycles each live bitmap in both caches, clears them, and runs System.gc only when
	 * releasing the fragment.
	 */
	private void cleanBitmap(boolean gc) {
		
		for( Bitmap img : cacheCompressImgs.values() ){
			if(! img.isRecycled()){
				img.recycle();
			}
		}
		cacheCompressImgs.clear();

		for( Bitmap img : cacheGrayImgs.values() ){
			if(! img.isRecycled()){
				img.recycle();
			}
		}
		cacheGrayImgs.clear();
		
		if(gc) {
			System.gc();
		}
	}

	@Override
	protected void restoreObject() {
	}

	@Override
	public void onMessageReceiver(CommunicateMessage msg) {
		// Only SERVICE_REPLY broadcasts for the CASE command with the UPLOAD_FILE process type are
		// used; their content is the full path of the uploaded file.
		switch(msg.getCommand()) {
		case BROADCAST:
			BroadcastMessage broadcast = (BroadcastMessage)msg;
			
			if(broadcast.getType() == BroadcastMessage.TYPE.SERVICE_REPLY) {
				ServiceReplyBroadcast reply = (ServiceReplyBroadcast)broadcast;
				
				// getCMD is taken as an ordinal of Command.
				ServiceCommunicationProtocol.Command cmd = ServiceCommunicationProtocol.Command.values()[reply.getCMD()];
				switch(cmd) {
				case CASE:
					if(CaseMessage.ProcessType.UPLOAD_FILE.ordinal() == reply.getRSC4() && listSelectedImage.size() > 0) {
						LogUtility.d(getClass().getName(), "onProgress", "content0:" + reply.getContent());
						String filePath = reply.getContent();
						// Every list entry with that path is updated, including a photo listed
						// twice.
						for(CasePhoto cp : listSelectedImage){
							if(cp.getFullPath().equals(filePath)){
								cp.setDone(true);
								// 300: upload finished, 302: upload canceled
								if(ServiceCommunicationProtocol.WHAT_REPLY_GOODJOB == reply.getWHAT()){
									cp.setProgress(cp.getMaxProgress());
								} else if(ServiceCommunicationProtocol.WHAT_REPLY_BAD == reply.getWHAT()) {
									// PROGRESS_FAIL never equals the max progress, so the adapter shows a
									// canceled photo (done, not full) with the fail label and its
									// resend/delete menu.
									cp.setProgress(ProgressInfo.PROGRESS_FAIL);
								}
							}
						}
						blnRefreshImage = false;
						adapterSelectedImage.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void destroy() {
		// Removes the two registrations made in setSystemServices.
		serviceMgr.removeOnServiceMessageReceiver(ServiceCommunicationManager.SML_KEY_SERVICE_REPLY, this);
		serviceMgr.removeOnServiceMessageReceiver(MSG_KEY_RECEIVER_CALLBACK);
	}
	
	@SuppressLint("HandlerLeak")
	class NewCaseHandler extends APIExecutorHandler {
		final String RS_KEY_CASEINFO = "CASE", RS_KEY_CASE_ID = "CASE_ID";
		public NewCaseHandler(Activity activity) {
			super(activity);
		}

		@Override
		protected void handleWhatDone(Message msg) {
			// arg1 carries the API status and obj the APIResultInfo.
			int status = msg.arg1;
			APIResultInfo result = (APIResultInfo)msg.obj;
			String alertMsg = result.getAlertMsg();
			String errorMsg = result.getErrorMsg();
			if(status == Constants.API_STATUS_SUCCESS) {
				switch(processWhat) {
					case WHAT_GET_CASE_ID:
						try {
							// The result content is parsed as JSON and its CASE_ID value becomes
							// the case id.
							String caseId = (JSONUtility.transferToJSON(result.getResultContent())).getString(RS_KEY_CASE_ID);
	        				setCaseId(caseId);
	        				
	        				// The service is reset to the case now holding the id before the
	        				// queued follow-up runs.
	        				Message resetCaseId = obtainMessage(WHAT_RESET_CASE);
	        				resetCaseId.obj = caseId;
	        				sendMessage(resetCaseId);
	        				
	        				// The stored arg1 becomes the follow-up what and arg2 its arg1, e.g.
	        				// WHAT_PICK_IMAGE with request code 10104.
	        				Message afterGetCaseId = obtainMessage(getCaseId.arg1);
	        				afterGetCaseId.arg1 = getCaseId.arg2;
	        				sendMessage(afterGetCaseId);
	        				CommonUtils.removeCommonCache(InputCaseFragment.CACHE_KEY_EDIT_CUST_ID);
						} catch (JSONException e) {
							log.e("handleWhatDone", " process case-id failure " + caseInfo.getCustId(), e);
							status = 0;//change to error status
						}
						getCaseId = null;
						break;
					case WHAT_SEND_CASE_DONE:
						dismissProcess();
						// Shows the server's message; on confirm the case ends, the cached
						// customer id is removed, and RESET_CASE is sent with caseInfo, which
						// cleanCaseInfo has just set to null.
						AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.SYSTEM, alertMsg, new AlertUtility.AlertCallback() {
							@Override
							public void execute(Context context) {
								cleanCaseInfo();
								CommonUtils.removeCommonCache(InputCaseFragment.CACHE_KEY_EDIT_CUST_ID);
								sendEmptyMessage(WHAT_RESET_CASE);
							}
						});
						break;
				}
			}
			
			if(status != Constants.API_STATUS_SUCCESS) { // error
				dismissProcess();
				if( processWhat == WHAT_GET_CASE_ID ){
					getCaseId = null;
					// Falls back to a local string when there is no alert text; closing the alert
					// leaves, because without a case id nothing can be added.
					String s = TextUtils.isEmpty(alertMsg) ? getActivity().getString(R.string.str_err_GET_CASE_ID_FAILUER) : alertMsg;
					AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.PROCESS_ERROR, s, new AlertUtility.AlertCallback() {
	    				@Override
	    				public void execute(Context context) {
	    					returnToLastFragment();
	    				}
	    			});
				} else {
	    			// Other steps show the alert text, or the error text when the alert is empty.
	    			AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.SYSTEM, TextUtils.isEmpty(alertMsg) ? errorMsg : alertMsg);
				}
			}
			
			processWhat = 0; //reset process type
		}
		
		/**
		 * Holds the follow-up for a pending case-id request. It is cleared on success, on a JSON
		 * error, on an error status and on the network, exception and failure whats.
		 */
		Message getCaseId;
		@Override
		protected void handleOtherWhat(Message msg) {
			switch(msg.what) {
				case WHAT_GET_CASE_ID:
					String custId = (String)msg.obj;
					// Handler recycles msg after dispatch, so its args are copied into a new
					// Message kept until the result arrives.
					getCaseId = new Message();
					getCaseId.arg1 = msg.arg1;
					getCaseId.arg2 = msg.arg2;
					APIExecutor.getInstance().putTask(new APIExecutor.APITask(this, new CaseStep1Request(getActivity().getApplication(), custId, strVENDNO, strVNO, strVNO2), getActivity()) {
						@Override
						protected void postExecute() {
						}
						
						@Override
						protected String mainResultKey() {
							return RS_KEY_CASEINFO;
						}
					});
					// Runs before this handler call returns, so caseInfo exists when a later
					// message reaches handleWhatDone and calls setCaseId.
					resetCustId(custId);
					break;
				case WHAT_LOAD_CASE: {
						AskMessage askCaseInfo = new AskMessage(AskMessage.ProcessType.CASE_INFO);
						// The reply goes to replyMessenger and is handled by ServiceReplyHandler.
						serviceMgr.sendCommand(packageMessage(askCaseInfo), replyMessenger);
					}
					break;
				case WHAT_PICK_IMAGE: {
						dismissProcess();
						pickImage(msg.arg1);
					}
					break;
				case WHAT_SEND_FILE: {
						SubmitCaseInfo sendInfo = (SubmitCaseInfo)msg.obj;
						CaseAPIMessage sendFile = new CaseAPIMessage(CaseMessage.ProcessType.UPLOAD_FILE, sendInfo);
						serviceMgr.sendCommand(packageMessage(sendFile), replyMessenger);
					}
					break;
				case WHAT_SEND_CASE_DONE: {
						// CaseResendRequest is assignable to CaseStep3Request, so one path sets
						// the case id and queues either request.
						CaseStep3Request api;
						if(isResend){
							api = new CaseResendRequest(getActivity().getApplication());
						} else {
							api = new CaseStep3Request(getActivity().getApplication());
						}
						api.setCaseId(caseInfo.getCaseId());
						APIExecutor.getInstance().putTask(new APIExecutor.APITask(this, api, getActivity()) {
							@Override
							protected void postExecute() {
							}
						});
					}
					break;
				case WHAT_IMAGE_DONE:
					// arg1 is an index into listSelectedImage.
					CasePhoto cp = listSelectedImage.get(msg.arg1);
					cp.setDone(true);
					break;
				case WHAT_RESET_CASE: {
						CaseMessage msgObj = new CaseMessage(CaseMessage.ProcessType.RESET_CASE, caseInfo);
						// Sent without replyMessenger, so no reply reaches ServiceReplyHandler.
						serviceMgr.sendCommand(packageMessage(msgObj));
					}
					break;
				// While any photo is not done, refreshes the grid and posts itself again after
				// 1000 ms; once all are done it stops and clears checkState.
				case WHAT_CHECK_UPLOAD_STAT:{
						boolean notDone = false;
						for(CasePhoto photo : listSelectedImage){
							if(! photo.isDone()){
								notDone = true;
								break;
							}
						}
						if(notDone){
							blnRefreshImage = false;
							adapterSelectedImage.notifyDataSetChanged();
							checkState = true;
							sendEmptyMessageDelayed(WHAT_CHECK_UPLOAD_STAT, 1000);
						}
						else if(checkState) {
							checkState = false;
						}
				}
					break;
			}
		}
		@Override
		protected void postProcess(Message msg) {
			switch(msg.what) {
			case APIExecutor.API_EXECUTE_WHAT_NETWORK_ISSUE:
			case APIExecutor.API_EXECUTE_WHAT_EXCEPTION:
			case APIExecutor.API_EXECUTE_WHAT_FAILURE:
					// A failed case-id request cannot continue, so its alert returns to the
					// previous fragment; other steps just close the dialog.
					switch( processWhat ){
					case WHAT_GET_CASE_ID:
						dismissProcess();
						getCaseId = null;
						AlertUtility.showAlert(getActivity(), AlertUtility.ALERT_TYPE.PROCESS_ERROR, getActivity().getString(R.string.str_err_GET_CASE_ID_FAILUER), new AlertUtility.AlertCallback() {
							@Override
							public void execute(Context context) {
								returnToLastFragment();
							}
						});
						break;
					default:
						dismissProcess();
					}
				break;
			case WHAT_LOAD_CASE:
			case WHAT_GET_CASE_ID:
			case WHAT_SEND_CASE_DONE:
				// Records the step so the later API result can be matched in handleWhatDone.
				processWhat = msg.what;
				break;
			default: 
				// Any other what closes the dialog.
				dismissProcess();
				break;
			}
		}
	}

	/**
	 * Popup for a failed photo; resend and delete act on the index captured when the cell was
	 * bound.
	 */
	private void prepareMenu(View view, final int intImageIndex){
		final PopupMenu popupMenu = new PopupMenu( getActivity(), view );
		popupMenu.getMenuInflater().inflate( R.menu.func_images_fail,
				popupMenu.getMenu() );
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick( MenuItem item ){
				switch ( item.getItemId()) {
				case R.id.menu_item_resend_image:
					resendImage(intImageIndex);
					break;
				case R.id.menu_item_delete_image:
					listSelectedImage.remove(intImageIndex);
					// Removal shifts later positions, so recycled cells must reload their images.
					blnRefreshImage = true;
	                adapterSelectedImage.notifyDataSetChanged();
					break;
				}
				return true;
			}
		});
		popupMenu.show();
	}
	
	/**
	 * Re-uploads one photo: clearing done shows its progress bar again, and a one-photo
	 * SubmitCaseInfo with the current case id goes through WHAT_SEND_FILE.
	 */
	private void resendImage(int imgIndex){
		SubmitCaseInfo caseInfo = new SubmitCaseInfo();
		caseInfo.setCaseId(NewCaseFragment.this.caseInfo.getCaseId());
		caseInfo.setPhotos(new CasePhoto[1]);
		CasePhoto image = listSelectedImage.get(imgIndex);
		image.setDone(false);
		caseInfo.getPhotos()[0] = image;
		
		Message send = mHandler.obtainMessage(WHAT_SEND_FILE);
		send.obj = caseInfo;
		mHandler.sendMessage(send);
		
		blnRefreshImage = false;
        adapterSelectedImage.notifyDataSetChanged();
	}
	/**
	 * Tag of each grid cell: the position whose image it shows and that image view.
	 */
	class UploadImageHolder {
		int position;
		ImageView image;
	}
	
	// image list adapter (with render grid cn number)
	class SelectedImageAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflate;
		ArrayList<CasePhoto> items;

		public SelectedImageAdapter(Context context, ArrayList<CasePhoto> items) {
			this.context = context;
			inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a cell on first use and loads its image; a recycled cell reloads only as the
		 * flag or position check requires, then shows one of three upload states.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			UploadImageHolder holder = null;
			if(convertView == null) {
				convertView = inflate.inflate(R.layout.view_list_item_img, null);
				holder = new UploadImageHolder();
				convertView.setTag(holder);
					
				// Example: a parent 1080 px wide with 3 columns gives 360 px square cells. If the
				// parent is not laid out yet, the width stays 0 and is tried again at the next new
				// cell.
				if(ImgEachWidth == 0) { // initial calculate item size
					int pWidth = parent.getWidth();
					int pHeight = parent.getHeight();
					ImgEachWidth = pWidth / imgGridCN;
					ImgEachHeight = ImgEachWidth; // set grid item width = height
					log.d("Adapter.getView", position + " check parent.width=" + pWidth + "; parent.Height=" + pHeight + "; img.width=" + ImgEachWidth + "; img.height=" + ImgEachHeight);
					synchronized(this) {
					}
				}

				final CasePhoto item = items.get(position);
				final ImageView view = (ImageView) convertView
						.findViewById(R.id.imageCheckboxOn);
				final ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.imageProgressBar);
				final ImageView img = (ImageView) convertView
						.findViewById(R.id.imagePhoto);
				
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(item.getFullPath(), options);
		        int picHeight = options.outHeight;
		        int picWidth = options.outWidth;
		        
				mImageFetcher.loadImage(Uri.parse(item.getFullPath()), img);
				
				ViewGroup.LayoutParams params = img.getLayoutParams();
				params.width = ImgEachWidth;
				params.height = ImgEachWidth;
				img.setLayoutParams(params);
				
				// holder.position now equals position, so the reload check below skips this fresh
				// cell.
				holder.position = position;
				holder.image = img;
			} else {
				holder = (UploadImageHolder) convertView.getTag();
			}
			try {
				final CasePhoto item = items.get(position);
				final ImageView ckOn = (ImageView) convertView
						.findViewById(R.id.imageCheckboxOn);
				final TextView tvFail = (TextView) convertView
						.findViewById(R.id.tvFail);
				final ProgressBar inProcess = (ProgressBar) convertView.findViewById(R.id.imageProgressBar);
				
				// A recycled view keeps its old image unless this flag asks for a reload or the view
				// now stands for another position. Deleting a photo sets it because positions shift.
				if(blnRefreshImage || holder.position != position) {
					final ImageView img = (ImageView) convertView
							.findViewById(R.id.imagePhoto);
					
					BitmapFactory.Options options = new BitmapFactory.Options();
			        options.inJustDecodeBounds = true;
			        BitmapFactory.decodeFile(item.getFullPath(), options);
			        int picHeight = options.outHeight;
			        int picWidth = options.outWidth;
			        
					mImageFetcher.loadImage(Uri.parse(item.getFullPath()), img);
					ViewGroup.LayoutParams params = img.getLayoutParams();
					params.width = ImgEachWidth; // render image at square method
					params.height = ImgEachWidth;
				
					img.setLayoutParams(params);
					
					holder.position = position;
					holder.image = img;
				}

				final int intImageIndex = position;
				// Not done shows the progress bar; done with progress below max shows the fail
				// label; done at full progress shows the check mark.
				if(! item.isDone() || item.getProgress() != item.getMaxProgress()) {
					ckOn.setVisibility(View.INVISIBLE);
					if(item.isDone()) {
						inProcess.setVisibility(View.INVISIBLE);
						tvFail.setVisibility(View.VISIBLE);
					} else {
						inProcess.setVisibility(View.VISIBLE);
						tvFail.setVisibility(View.INVISIBLE);
					}
				}
				else {
					ckOn.setVisibility(View.VISIBLE);
					inProcess.setVisibility(View.INVISIBLE);
					tvFail.setVisibility(View.INVISIBLE);
				}
				
				// Set on each bind so the menu acts on this bind's position.
				tvFail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						prepareMenu(v, intImageIndex);
					}
				});
			} catch (Exception e){
				// Any error is logged and the cell is returned as it stands.
				log.e("SelectedImageAdapter.getView:" + position, e.getMessage());
			}
			return convertView;
		}
	
	}
}
