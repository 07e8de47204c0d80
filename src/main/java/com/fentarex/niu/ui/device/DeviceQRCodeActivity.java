/*
 * Shows a QR code for one device and lets the user copy its id, open the invite screen, or save
 * the code as an image. onCreate sizes the code from dp values, reads the udid extra and calls
 * loadDevice, which fills two id labels, wires three click targets and passes the encoded download
 * udid to generateQrCode. generateQrCode encodes with UTF-8 and high error correction, replaces
 * the encoder's margin with a fixed quiet zone through addQuietZone, draws a scaled logo over the
 * centre and puts the same bitmap into two ImageViews. Saving renders a wrapper view into a bitmap
 * and writes it either as a PNG in an album folder (API above 22 on MIUI) or through MediaStore,
 * then asks for a media scan.
 */
package com.fentarex.niu.ui.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.Constants;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.AlbumHelper;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.SelectImagePath;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备二维码
 * 
 */
public class DeviceQRCodeActivity extends CommonActivity implements View.OnClickListener
{
    private static final String TAG = DeviceQRCodeActivity.class.getSimpleName();

    /**
     * Starting size in pixels; onCreate replaces it with 250dp converted to pixels, and the height
     * is always set equal to the width.
     */
    private int qrWidth = 600;

    private int qrHeight = 600;

    /**
     * Starting margin; onCreate replaces it with 10dp in pixels, and addQuietZone puts this many
     * blank cells on each side.
     */
    private int quietZone = 20;

    private String udid = null;

    private DeviceConfig device = null;

    /**
     * Last generated code bitmap, shown in both QR image views.
     */
    private Bitmap qrBitmap = null;

    private View placeholderView = null;

    private int index = 0;

    public DeviceQRCodeActivity()
    {
        super(TAG, R.string.device_qrcode_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.verbose(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_qrcode_activity);

        // The sizes must be set before loadDevice, since generateQrCode reads them.
        this.qrWidth = UIHelper.convertDpToPxInt(this, 250);
        this.qrHeight = this.qrWidth;

        this.quietZone = UIHelper.convertDpToPxInt(this, 10);

        // The udid must name a device held in UserMemoryCache, because loadDevice uses the
        // looked-up device without a null check.
        this.udid = this.getIntent().getStringExtra("udid");

        loadDevice();
    }

    /**
     * 加载设备信息并生成二维码
     */
    private void loadDevice()
    {
        this.device = UserMemoryCache.getInstance().getDevice(this.udid);

        TextView tvId = (TextView) this.findViewById(R.id.device_qrcode_tvId);
        tvId.setText(this.getString(R.string.device_qrcode_text, this.device.getUdid()));
        // Only the first label allows text selection; the second shows the same text.
        tvId.setTextIsSelectable(true);
        
        TextView tvId2 = (TextView) this.findViewById(R.id.device_qrcode_tvId2);
        tvId2.setText(this.getString(R.string.device_qrcode_text, this.device.getUdid()));
        
        // These three ids are the only ones onClick handles; anything else is logged as unknown.
        int[] res = {R.id.device_qrcode_tvCopy, R.id.device_qrcode_btnShare,
                R.id.device_qrcode_btnSave};
        for (int id : res)
        {
            this.findViewById(id).setOnClickListener(this);
        }

        // The code carries DeviceHelper.encodeDownloadUdid of the udid, while the copy button
        // copies the raw udid.
        generateQrCode(DeviceHelper.encodeDownloadUdid(this.device.getUdid()));
    }

    /**
     * @param contents
     * generate the QR code
     */
    private void generateQrCode(String contents)
    {
        QRCodeWriter qrWriter = new QRCodeWriter();

        ImageView ivQrCode = (ImageView) this.findViewById(R.id.device_qrcode_ivImage);

        int width = this.qrWidth;
        int height = this.qrHeight;
        Logger.debug(TAG, "generateQRCode width = "+width+" px,height = "+height+" px");

        // 编码参数
        Map<EncodeHintType, Object> hint = new HashMap<EncodeHintType, Object>();
        hint.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H is the highest correction level ZXing offers, giving the most tolerance for the
        // centre area that the logo covers.
        hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        try
        {
            // Encodes at the requested pixel size, so each matrix cell maps to one bitmap pixel.
            BitMatrix matrix = qrWriter
                    .encode(contents, BarcodeFormat.QR_CODE, width, height, hint);
            // The margin is replaced, so the matrix size changes and width and height are read
            // again below.
            matrix = addQuietZone(matrix, this.quietZone);

            width = matrix.getWidth();
            height = matrix.getHeight();

            // 设置logo
            Bitmap logoBmp = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.device_qrcode_logo_icon);

            // Worked example: a 500-cell matrix gives x0 = 50, a logo scaled to 100x100 and a
            // centre box from 200 to 300 exclusive on both ends, so pixels 201..299 show logo
            // pixels 1..99.
            int x0 = width / 10;
            int y0 = height / 10;

            int midWidth = width / 2;
            int midHeight = height / 2;

            Matrix logoMatrix = new Matrix();
            // Scales the logo to exactly 2*x0 by 2*y0 pixels, i.e. one fifth of the code's width
            // and height.
            logoMatrix.setScale((2 * x0) / (float) logoBmp.getWidth(), (2 * y0)
                    / (float) logoBmp.getHeight());
            Bitmap tempLogoBmp = Bitmap.createBitmap(logoBmp, 0, 0,
                    logoBmp.getWidth(), logoBmp.getHeight(), logoMatrix, false);

            this.qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // One int per pixel in row-major order, index y * width + x, filled below and written
            // in one setPixels call.
            int[] pixs = new int[width * height];

            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    // Strict bounds keep every read inside the scaled logo: offsets run from 1 to
                    // 2*x0 - 1.
                    if (x > midWidth - x0 && x < midWidth + x0
                            && y > midHeight - y0 && y < midHeight + y0)
                    {
                        pixs[y * width + x] = tempLogoBmp.getPixel(x - midWidth
                                + x0, y - midHeight + y0);
                    }
                    else
                    {
                        // Set cells become black, all others including the quiet zone white.
                        pixs[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
            }

            this.qrBitmap.setPixels(pixs, 0, width, 0, 0, width, height);
            ivQrCode.setImageBitmap(this.qrBitmap);
            
            ImageView ivQrCode2 = (ImageView) this.findViewById(R.id.device_qrcode_ivImage2);
            ivQrCode2.setImageBitmap(this.qrBitmap);

        }
        catch (WriterException e)
        {
            // An encoding failure is only logged; the image views are left as they were.
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 裁掉原有边框，换成指定宽度的空白边
     */
    private BitMatrix addQuietZone(BitMatrix original, int quietZone)
    {
        // The quiet zone is added on both sides, so each dimension grows by twice its value.
        int border = quietZone + quietZone;
        // ZXing returns the bounding box of set cells as left, top, width, height, which drops
        // whatever margin the encoder added.
        int[] enclosingRect = original.getEnclosingRectangle();

        // Example: a symbol box of 450x450 with a quiet zone of 25 yields a 500x500 matrix, with
        // the symbol copied into cells 25..474.
        int newWidth = enclosingRect[2] + border;
        int newHeight = enclosingRect[3] + border;

        BitMatrix newBitMatrix = new BitMatrix(newWidth, newHeight);
        // All cells start unset, which is what leaves the border blank.
        newBitMatrix.clear();

        for (int x = quietZone; x < newWidth - quietZone; x++)
        {
            for (int y = quietZone; y < newHeight - quietZone; y++)
            {
                // Maps each new cell back to the original by removing the quiet zone offset and
                // adding the box's left and top.
                if (original.get(x - quietZone + enclosingRect[0], y - quietZone + enclosingRect[1]))
                {
                    newBitMatrix.set(x, y);
                }
            }
        }
        return newBitMatrix;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.device_qrcode_tvCopy:
            // Copies the raw udid as plain text with an empty label, then confirms with a long
            // toast.
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", this.udid);
            cm.setPrimaryClip(clip);

            showToast(R.string.device_qrcode_copy_aleardy, Toast.LENGTH_LONG);
            break;
        case R.id.device_qrcode_btnShare:
            // Records an analytics event whose name comes from a string resource.
            TCAgent.onEvent(this, this.getResources().getString(R.string.talking_data_event_11));    
            
            // The invite screen gets the same udid under the "udid" extra.
            Intent shareIntent = new Intent(this, GuardianInviteActivity.class);
            shareIntent.putExtra("udid", udid);
            this.startActivity(shareIntent);
            break;
        case R.id.device_qrcode_btnSave:
            Logger.debug(TAG, "onClick saveToAlbum");
            TCAgent.onEvent(this, this.getResources().getString(R.string.talking_data_event_10));
            saveQrCode();
            break;
        default:
            Logger.warn(TAG, "Unknown Click Event: " + v.getId());
            break;
        }
    }

    /**
     * 保存二维码
     */
    private void saveQrCode()
    {
        // SDK_INT above 22 means Android 6.0 or later; only that case combined with MIUI writes a
        // file directly, all other devices go through MediaStore.
        if(Build.VERSION.SDK_INT > 22 && AlbumHelper.isMIUI()){
            // 6.0 + MIUI 保存到相册
            saveToAlbum();
        }else{
            // 其他情况通过MediaStore保存
            saveToMediaStore();
        }
    }
    
    /**
     * 保存二维码到MediaStore
     */
    private void saveToMediaStore(){
        // Used as the image title in MediaStore; the description is left empty.
        String title = this.udid + "_qrcode.png";
        Bitmap bitmap = null;
        try{
            // The saved image is rendered from the save wrapper view, not taken from qrBitmap, so
            // it contains whatever that layout shows.
            bitmap = ImageUtils.getBitmapFromViewWithMeasure(findViewById(R.id.device_qrcode_wrapperForSave));
        }catch(Exception ex){
            ToastCompat.makeText(this, getString(R.string.device_get_qr_code_image_failure), Toast.LENGTH_SHORT).show();
        }
        
        String inserturl = null;

        // insertImage returns the new content URI as a string, or null when the insert fails,
        // which the blank check below treats as failure.
        inserturl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, "");

        if (!StringUtils.isBlank(inserturl))
        {
            ToastCompat.makeText(this, getString(R.string.device_save_qr_code_image_success), Toast.LENGTH_LONG).show();

            Uri uri = Uri.parse(inserturl);
            // The content URI is turned into a file path so the file can be scanned; a blank path
            // skips both scan requests.
            String savePath = SelectImagePath.getPath(this, uri);
            
            Logger.debug(TAG, "保存的二维码图片路径为：" + savePath);
            
            if (!StringUtils.isBlank(savePath))
            {
                //手动扫描
                MediaScannerConnection.OnScanCompletedListener callback = new MediaScannerConnection.OnScanCompletedListener()
                {

                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {
                        Logger.debug(TAG,
                                "扫描结束路径：" + path);
                    }
                    
                };
                // The scan callback only logs the scanned path.
                MediaScannerConnection.scanFile(this, new String[] {savePath}, new String[] {"image/jpeg"},callback);
                
                //兼容写法
                try
                {
                    // A scan broadcast with the content URI is also sent; any error here is logged
                    // and the save still counts as successful.
                    Intent temp = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    temp.setData(uri);
                    this.sendBroadcast(temp);
                }
                catch (Exception ex)
                {
                    Logger.error(TAG, "sendBroadcast error:" + ex.getMessage());
                }
            }
        }
        else
        {
            ToastCompat.makeText(this, getString(R.string.device_save_qr_code_image_failure), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * 保存二维码到相册
     */
    private void saveToAlbum(){
        
        // 目录
        String path = ImageUtils.getAlbumPath(this);
        
        // A blank album path falls back to Constants.SAVE_BASE_PATH.
        if(StringUtils.isBlank(path)){
            
            // 若需要目录不可用，则将图片保存至固定目录
            path = Constants.SAVE_BASE_PATH;
            Logger.debug(TAG,"获取到的相册路径为空，将保存至固定目录：" + path);
        }else{
            
            Logger.debug(TAG,"获取到的相册目录为：" + path);
            
            // 检查目录是否可写
            File temp = new File(path);
            // An album folder that cannot be written also falls back to Constants.SAVE_BASE_PATH.
            if(!temp.canWrite()){
                path = Constants.SAVE_BASE_PATH;
            }
        }
        
        // 获取二维码
        Bitmap bitmap = null;
        try{
            bitmap = ImageUtils.getBitmapFromViewWithMeasure(findViewById(R.id.device_qrcode_wrapperForSave));
        }catch(Exception ex){
            ToastCompat.makeText(this, getString(R.string.device_get_qr_code_image_failure), Toast.LENGTH_SHORT).show();
        }
        
        // With no rendered bitmap nothing is written and only a failure toast is shown.
        if(bitmap == null){
            
            ToastCompat.makeText(this, getString(R.string.device_get_qr_code_image_failure), Toast.LENGTH_SHORT).show();
        }else{
            
            File folder = new File(path);
            if(!folder.exists()){
                // The result of mkdirs is not checked; if the folder is still missing, savePng
                // fails and the catch blocks below report it.
                folder.mkdirs();
            }
            
            // 保存文件名称
            String fileName = this.udid + "_qrcode.png";
            // The file name depends only on the udid, so every save for one device targets the
            // same file.
            File file = new File(path,fileName);
            
            try{
                // Written as PNG with quality 100.
                ImageUtils.savePng(this,file,bitmap,100);
    
                // 扫描
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
    
                // The success toast includes the folder the file was written to.
                ToastCompat.makeText(this, getString(R.string.device_save_qr_code_image_success,path), Toast.LENGTH_LONG).show();
            }catch(IOException ex){
                // I/O errors and any other exception are handled alike: logged, then a failure
                // toast.
                Logger.error(TAG, "saveToAlbum error:" + ex.getMessage());
                ToastCompat.makeText(this, getString(R.string.device_save_qr_code_image_failure), Toast.LENGTH_LONG).show();
            }catch(Exception ex){
                Logger.error(TAG, "saveToAlbum error:" + ex.getMessage());
                ToastCompat.makeText(this, getString(R.string.device_save_qr_code_image_failure), Toast.LENGTH_LONG).show();
            }
        }
    }
}
