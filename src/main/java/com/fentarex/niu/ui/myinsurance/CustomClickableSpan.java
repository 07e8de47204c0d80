/*
 * Clickable text span that, on tap, either opens a given activity with HTML text as an extra or
 * falls back to a Word document bundled in assets. The fallback copies the asset claims.doc to the
 * external storage root once, then fires a VIEW intent for it with the msword MIME type. If no app
 * can handle that intent, the exception is only logged. The span draws an underline only when it
 * is built with the underline flag.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类描述:可点击的文字片段，点击后打开指定页面，未指定页面时打开索赔申请书.
 */

public class CustomClickableSpan extends ClickableSpan {
    private String title;
    
    private Context context;
    
    private Class targetClass;
    
    private String htmlText;

    /**
     * Defaults to false, so the four-argument constructor produces a span without an underline.
     */
    private boolean underlined = false;

    public CustomClickableSpan(String title, Context context, Class targetClass,String htmlText) {
        this.title = title;
        this.context = context;
        this.targetClass = targetClass;
        this.htmlText=htmlText;

    }
    public CustomClickableSpan(String title, Context context, Class targetClass,String htmlText,boolean issUnder) {
        this.title = title;
        this.context = context;
        this.targetClass = targetClass;
        this.htmlText=htmlText;
        this.underlined = issUnder;

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super.updateDrawState is never called, so the default link colour is not applied; the
        // text keeps its normal paint apart from the optional underline.
        if (underlined) {
            ds.setUnderlineText(true);
        }
    }

    @Override
    public void onClick(View widget) {
        Log.i("wffdfdvcvs","onClick: ");
        // The span must sit in a TextView; for any other widget the cast throws
        // ClassCastException.
        TextView textView = (TextView)widget;
        // A transparent highlight hides the coloured flash the TextView would otherwise show on
        // the tapped span.
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        if (targetClass!=null) {
            Intent i = new Intent();
            // The target activity reads the HTML under the key htmlStr.
            i.putExtra("htmlStr",htmlText);
            i.setClass(context, targetClass);
            context.startActivity(i);
        }else {
            // The copy runs before every open, but it is skipped when the file already exists, so
            // an earlier copy is reused unchanged.
            copyClaimsFromAssets(context, "claims.doc",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/claims.doc");
            try {
                Intent intent = getDocFileIntent(Environment.getExternalStorageDirectory().getAbsolutePath() + "/claims.doc");
                context.startActivity(intent);
            }catch (Exception e){
                Log.i("TZL", "onClick:打开索赔申请书 ");
           }
        }

    }
    /**
     * 如果SD卡中文件已存在就不拷贝
     * @return 是否拷贝了文件
     */
    public  boolean copyClaimsFromAssets(Context context,String fileName,String desFileName) {
        // Despite its name, this becomes true only after a fresh copy; it stays false when the
        // file already existed or an IOException occurred.
        boolean isExist = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File file = new File(desFileName);
            Log.i("jijijiji", "copyApkFromAssets: "+file.exists());
            if(!file.exists()) {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] temp = new byte[1024];
                int i = 0;
                // The asset is copied in 1024-byte chunks; read returns -1 at end of stream, and
                // the > 0 test ends the loop there.
                while ((i = is.read(temp)) > 0) {
                    fos.write(temp, 0, i);
                }
                fos.close();
                is.close();
                isExist = true;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return isExist;
    }


    /**
     * 打开SD卡中doc文件
     * @param filePath SD卡中某个.doc文件 如 /sdcard/path/fileName.doc
     * @return Intent
     */
    public static Intent getDocFileIntent(String filePath)
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from any Context, not only from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, "application/msword");
        return intent;
    }
}
