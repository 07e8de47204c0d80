/*
 * Builds and caches the bitmaps drawn as device markers on a map. getImage takes a group of
 * devices whose first entry is the primary member and keys the cache by that member's udid. It
 * either reuses the cached bitmap or renders a new one through createImage. createImage reuses one
 * inflated marker view and one badge per primary udid, sets selection, name, state-level
 * backgrounds, photo shade or filter and an overlap count, then draws the view into a bitmap. Two
 * caches run side by side: imageInfos holds each composed marker with the attributes it was drawn
 * from, and photoInfos holds each avatar bitmap with its photo string; their hasChange methods
 * compare those attributes with a new config. destroyImage and recycle recycle cached bitmaps and
 * drop their entries, so a bitmap returned earlier must not be drawn after either call.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理地图上设备标记的图像，缓存起来以免每次都重建图形。<br>
 * 根据设备的头像、名字和状态合成一个标记图片bitmap。<br><br>
 *
 * 不再使用时需要调用{@link #recycle()}或{@link #destroyImage(String)}回收图片。
 */
public class DeviceMapMarkerImageManager
{
    /** TAG */
    private static final String TAG = DeviceMapMarkerImageManager.class
            .getSimpleName();

    /** 分隔符 */
    public static final char SPLIT_CHAR = 0x05;

    /**
     * Used only to build badge views and read their text size and color resources.
     */
    private Context context = null;

    /**
     * Used only when no marker view exists yet for a primary udid.
     */
    private LayoutInflater inflater = null;

    /**
     * One inflated marker view per primary udid, reconfigured on every createImage call; neither
     * recycle nor destroyImage removes entries from this map.
     */
    private Map<String, View> markerViews = new HashMap<String, View>();

    /**
     * Overlap count badges per primary udid, created the first time that udid's group has more
     * than one device and kept afterwards.
     */
    private Map<String, BadgeView> badgeViews = new HashMap<String, BadgeView>();

    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Avatar cache keyed by primary udid, the same key getKey yields; each entry keeps the photo
     * string so a changed photo forces a new avatar bitmap.
     */
    private Map<String, ImagePhotoInfo> photoInfos = new HashMap<String, ImagePhotoInfo>();

    /**
     * Composed marker cache keyed by getKey, together with the attributes used by
     * ImageInfo.hasChange to decide on a rebuild.
     */
    private Map<String, ImageInfo> imageInfos = new HashMap<String, ImageInfo>();

    /**
     * @param context
     * @param inflate 用于加载标记布局
     */
    public DeviceMapMarkerImageManager(Context context, LayoutInflater inflate)
    {
        this.context = context;
        this.inflater = inflate;
    }

    /**
     * 回收
     * 
     * @param key
     */
    public void destroyImage(String key)
    {

        Logger.debug(TAG, "destroy device " + key);

        // Both the marker bitmap and the avatar bitmap for the key are recycled, and both entries
        // are removed, so the next getImage for that key rebuilds both; the inflated view and
        // badge stay cached.
        ImageInfo info = imageInfos.get(key);

        if (info != null && info.getBitmap() != null)
        {
            Logger.debug(TAG," device image recycled is "+info.getBitmap()
                    .isRecycled
                    ());
            info.getBitmap().recycle();
        }
        // 回收头像的bitmap
        ImagePhotoInfo photoInfo = photoInfos.get(key);
        if (photoInfo != null && photoInfo.getBitmap() != null)
        {   
            
            Logger.debug(TAG," device image recycled is "+photoInfo.getBitmap()
                    .isRecycled
                    ());
            photoInfo.getBitmap().recycle();
        }

        // Removal happens whether or not a bitmap was present, so calling this for an unknown key
        // only logs.
        imageInfos.remove(key);
        photoInfos.remove(key);
    }

    /**
     * 
     * 通过传入一系列的设备来获取设备图形
     * 
     * <br>
     * 注意:获取前必须判断是否需要刷新图像
     * 
     * @param deviceConfigs
     * @return
     */
    public Bitmap getImage(DeviceConfig[] deviceConfigs)
    {

        // deviceConfigs must be non-null and hold at least one element, since index 0 is read
        // without a check.
        Bitmap result = null;

        // 取第一个，作为主成员
        DeviceConfig deviceConfig = deviceConfigs[0];

        // 构造设备成员
        String[] udids = new String[deviceConfigs.length];

        // ImageInfo.hasChange compares only the length of this array, not its contents, so it
        // serves as the group size there.
        for (int i = 0; i < udids.length; i++)
        {
            udids[i] = deviceConfigs[i].getUdid();
        }

        String key = getKey(deviceConfigs);

        ImageInfo imageInfo = imageInfos.get(key);

        // Three cases lead to a rebuild: no entry, an entry with no bitmap, or a bitmap that has
        // already been recycled.
        if (imageInfo == null || imageInfo.getBitmap() == null
                || imageInfo.getBitmap().isRecycled())
        {
            // This only picks the log message; an entry that still has a bitmap at this point
            // means that bitmap was recycled.
            if(imageInfo != null && imageInfo.getBitmap() != null)
            {
                Logger.debug(TAG, "device "+deviceConfig.getUdid() + ", name = " + deviceConfig.getName() + ", 图形被回收，需创建");
            }
            else
            {
                Logger.debug(TAG, "device "+deviceConfig.getUdid() + ", name = " + deviceConfig.getName() + ", 图形不存在，需创建");
            }
            // A fresh ImageInfo replaces any old entry; its attributes are filled in after the
            // if/else below.
            result = createImage(deviceConfigs);

            imageInfo = new ImageInfo();
            imageInfo.setBitmap(result);

            imageInfos.put(key, imageInfo);
        }
        else
        {
            // 判断是否需要刷新
            if (imageInfo.hasChange(deviceConfig, udids))
            {

                // The previous bitmap is recycled before the rebuild, so the result of an earlier
                // getImage for this key becomes unusable.
                if (imageInfo.getBitmap() != null)
                {
                    imageInfo.getBitmap().recycle();
                }
                Logger.debug(TAG, "device " + deviceConfig.getUdid()
                        + ", name = " + deviceConfig.getName() + ", changed, recreate image");
                result = createImage(deviceConfigs);
                imageInfo.setBitmap(result);
            }
            else
            {
                Logger.debug(
                        TAG,
                        "device " + deviceConfig.getUdid() + ", name = "
                                + deviceConfig.getName() + ", 图形存在且未改变");
                // When nothing changed, the very same bitmap instance as before is returned.
                result = imageInfo.getBitmap();
            }
        }

        // Attributes are written on every path, including the unchanged one, so the next hasChange
        // compares against this call's config.
        imageInfo.setUdid(deviceConfig.getUdid());
        imageInfo.setUdids(udids);
        imageInfo.setName(deviceConfig.getName());
        imageInfo.setPhoto(deviceConfig.getPhoto());
        imageInfo.setCategory(deviceConfig.getCategory());
        imageInfo.setState(deviceConfig.getState());
        // The derived state category is stored because hasChange compares categories rather than
        // raw states.
        imageInfo.setStateCategory(DeviceHelper.getStateCategory(deviceConfig));
        imageInfo.setSelected(deviceConfig.isSelected());

        return result;
    }

    /**
     * 创建图像
     * @param deviceConfigs
     * @return
     */
    private Bitmap createImage(DeviceConfig[] deviceConfigs)
    {
        // result first holds the avatar bitmap and is finally replaced by the rendered marker,
        // which is the only value returned.
        Bitmap result = null;
        DeviceConfig deviceConfig = deviceConfigs[0];
        // The view is shared by all renders for a primary udid, so every varying part below is set
        // on each call, whichever branch runs, to stop state from a previous render showing
        // through.
        View markerView =  markerViews.get(deviceConfig.getUdid());
        if (markerView == null)
        {
            markerView = inflater.inflate(R.layout.device_map_marker, null).findViewById(R.id.markerLayout);
            markerViews.put(deviceConfig.getUdid(), markerView);
        }
        
        // 选中状态
        markerView.findViewById(R.id.photoWrapper).setSelected(deviceConfig.isSelected()); 
        
        // The flag is hidden first and shown with the phone icon only for the user's own phone or
        // a friend.
        ImageView ivPhotoFlag = (ImageView) markerView.findViewById(R.id.ivPhotoFlag);
        ivPhotoFlag.setVisibility(View.GONE);
        if(deviceConfig.isMyPhone() || deviceConfig.isFriend()){
            ivPhotoFlag.setVisibility(View.VISIBLE);
            ivPhotoFlag.setImageResource(R.drawable.ic_location_phone);
        }
        
        TextView nameView = (TextView) markerView.findViewById(R.id.device_map_marker_tvName);
        nameView.setText(DeviceHelper.formatName(deviceConfig));

        // The category drives the name background level, the selected background level, the shade
        // (category 2) and the first-aid filter (category 3); for example category 3 shows no
        // shade but a filtered photo.
        int stateCategory = DeviceHelper.getStateCategory(deviceConfig);
        
        View namePopView = markerView.findViewById(R.id.device_map_marker_llNameBg);
        // The category is passed as the drawable level of the name background, so its look follows
        // the state category.
        namePopView.getBackground().setLevel(stateCategory);
        
        // 头像遮罩
        View vPhotoShade = markerView.findViewById(R.id.vPhotoShade);
        if (stateCategory == 2)
        { // 状态分类为2时加上一块遮罩
            vPhotoShade.setVisibility(View.VISIBLE);
        }
        else
        {
            vPhotoShade.setVisibility(View.GONE);
        }
        
        
        View devicemarkerView = markerView.findViewById(R.id.device_map_marker_bg);
        // Selected markers get a level-based background set to the state category; unselected
        // markers get a fixed pin with no level applied.
        if(deviceConfig.isSelected()) {
            
            devicemarkerView.setBackgroundResource(R.drawable.device_map_marker_bg_selected_level);
            devicemarkerView.getBackground().setLevel(stateCategory);
        }
        else {
            devicemarkerView.setBackgroundResource(R.drawable.icon_map_pin);
        }
        
        // 多个设备重叠显示
        BadgeView badgeView= badgeViews.get(deviceConfig.getUdid());
        // 设备图像
        ImageView ivPhoto = (ImageView) markerView.findViewById(R.id.ivPhoto);
        // 状态分类为3时头像加急救滤镜
        boolean setPhoneFilter = stateCategory == 3;

        // Keyed by the primary udid, matching the key used for imageInfos.
        ImagePhotoInfo photoInfo = photoInfos.get(deviceConfig.getUdid());

        // Same three rebuild cases as in getImage: no entry, no bitmap, or a recycled bitmap.
        if (photoInfo == null || photoInfo.getBitmap() == null 
                || photoInfo.getBitmap().isRecycled())
        {
            if(photoInfo != null && photoInfo.getBitmap() != null)
            {
                Logger.debug(TAG, "device "+deviceConfig.getUdid() + ", name = " + deviceConfig.getName() + ", 头像位图被回收，需创建");
            }
            else
            {
                Logger.debug(TAG, "device "+deviceConfig.getUdid() + ", name = " + deviceConfig.getName() + ", 头像位图不存在，需创建");
            }
            // 创建头像的缓存
            result = DeviceHelper.displayPhotoForMapMarker(deviceConfig, ivPhoto);
            // On this path ivPhoto is handed to DeviceHelper.displayPhotoForMapMarker; only the
            // cached branch below calls setImageBitmap directly.
            photoInfo = new ImagePhotoInfo();
            photoInfo.setBitmap(result);
            photoInfos.put(deviceConfig.getUdid(), photoInfo);
        }
        else
        {
            // 如果头像改变了，也需要重建
            if (photoInfo.hasChange(deviceConfig))
            {
                // The old avatar bitmap is recycled before a new one is made for the changed
                // photo.
                if (photoInfo.getBitmap() != null)
                {
                    photoInfo.getBitmap().recycle();
                }
                Logger.debug(TAG, "device " + deviceConfig.getUdid()
                        + ", name = " + deviceConfig.getName() + ", photo changed, recreate image");
                
                
                result = DeviceHelper.displayPhotoForMapMarker(deviceConfig, ivPhoto);
                photoInfo.setBitmap(result);
            }
            else
            {
                Logger.debug(
                        TAG,
                        "device " + deviceConfig.getUdid() + ", name = "
                                + deviceConfig.getName() + ", 头像位图已存在且未改变");
                // The cached avatar is set on ivPhoto again on every render, since the view is
                // reused across renders.
                result = photoInfo.getBitmap();
                
                ivPhoto.setImageBitmap(result);
            }
        }

        // The filter is applied or cleared each time because ivPhoto is reused; a filter left from
        // a category 3 render would otherwise remain.
        if (setPhoneFilter)
        {
            DeviceHelper.setFirstAidPhotoFilter(ivPhoto);
        }
        else
        {
            ivPhoto.clearColorFilter();
        }


        // Recorded after the avatar is built, so the next photoInfo.hasChange compares against
        // this photo.
        photoInfo.setUdid(deviceConfig.getUdid());
        photoInfo.setPhoto(deviceConfig.getPhoto());
        
        // 重叠设备数量的角标
        View vMarkerWrapperForBadge = markerView.findViewById(R.id.vCountBadge);
        // For a group of 3 devices the badge reads "3"; for a single device an existing badge is
        // hidden, not removed, and reused if the group grows again.
        if (deviceConfigs.length > 1)
        {
            if (badgeView == null)
            {
                // Created once per primary udid and attached to vCountBadge, with zero margin, the
                // small text size in pixels and the overlap color.
                badgeView =new BadgeView(context, vMarkerWrapperForBadge);
                badgeView.setBadgeMargin(0);
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources()
                        .getDimension(R.dimen.care_small_text_size));
                badgeView.setBadgeBackgroundColor(context.getResources().getColor(R.color.device_many_overlap));
                badgeViews.put(deviceConfig.getUdid(), badgeView);
            }
            badgeView.setText(String.valueOf(deviceConfigs.length));
            badgeView.show();
        }
        else
        {
            if (badgeView != null)
            {
                badgeView.hide();
            }
        }

        // The fully configured view is measured and drawn into a new bitmap; the avatar bitmap
        // remains owned by photoInfos.
        result = ImageUtils.getBitmapFromViewWithMeasure(markerView);

        Logger.debug(TAG, "create image, udid = "+deviceConfig.getUdid()
                +", name = "+deviceConfig.getName()+", device count = "+deviceConfigs.length
                +", byteCount = "+result.getByteCount());

        return result;
    }

    
    /**
     * Tells whether getImage would rebuild because of missing or changed attributes; unlike
     * getImage, it does not check whether the cached bitmap is null or recycled.
     */
    public boolean hasChange(DeviceConfig[] deviceConfigs)
    {
        
        boolean result = false;
        
        // A null or empty group reports no change, so callers never go on to getImage with such
        // input from this check.
        if(deviceConfigs == null || deviceConfigs.length == 0)
        {
            return false;
        }

        // 取第一个，作为主成员
        DeviceConfig deviceConfig = deviceConfigs[0];
        
        
        // 构造设备成员
        String[] udids = new String[deviceConfigs.length];
        for (int i = 0; i < udids.length; i++)
        {
            udids[i] = deviceConfigs[i].getUdid();
        }
        
        String key = getKey(deviceConfigs);

        ImageInfo imageInfo = imageInfos.get(key);

        // No cached entry for the primary udid means a rebuild is needed.
        if (imageInfo == null)
        {
            Logger.debug(TAG, "hasChange: image key " + key + " is not exist ");
            result = true;
        }
        else
        {
            Logger.debug(TAG, "hasChange: image key " + key + " exist, must judge name and photo ");
            // 判断是否需要刷新
            result = imageInfo.hasChange(deviceConfig, udids);
        }

        return result;
    }
    
    /**
     * 回收全部缓存的图片
     */
    public void recycle()
    {
        // Every cached marker and avatar bitmap is recycled and both caches are emptied; marker
        // views and badges stay, so later getImage calls simply rebuild.
        for (Map.Entry<String, ImageInfo> entry : imageInfos.entrySet())
        {
            ImageInfo info = entry.getValue();

            Bitmap bitmap = info.getBitmap();
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
        
        for (Map.Entry<String, ImagePhotoInfo> entry : photoInfos.entrySet())
        {
            ImagePhotoInfo info = entry.getValue();

            Bitmap bitmap = info.getBitmap();
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
        
        // Clearing drops the recycled bitmaps from the caches, so no entry can hand one out again.
        photoInfos.clear();
        
        imageInfos.clear();
    }

    /**
     * 输出当前缓存图片的信息
     */
    public void log()
    {

        // Debug dump of both caches; entries without a bitmap are skipped, and each logged bitmap
        // shows its generation id and recycled flag.
        for (Map.Entry<String, ImageInfo> entry : imageInfos.entrySet())
        {
            ImageInfo info = entry.getValue();

            Bitmap bitmap = info.getBitmap();
            if (bitmap != null)
            {

                Logger.debug(TAG, "当前图片信息：udid = " + info.getUdid() + ", name = "
                        + info.getName() + ", image id = "
                        + bitmap.getGenerationId()+", image recycled = "
                                + bitmap.isRecycled());
            }
        }
        
        for (Map.Entry<String, ImagePhotoInfo> entry : photoInfos.entrySet())
        {
            ImagePhotoInfo info = entry.getValue();

            Bitmap bitmap = info.getBitmap();
            
            if (bitmap != null && bitmap != null)
            {
                Logger.debug(TAG, "当前图片：device udid = " + info.getUdid()
                        +", image id = "+bitmap.getGenerationId()+
                        ", image recycled = "+bitmap.isRecycled());
            }
        }
    }

    /**
     * 获取图片缓存的key
     * @param deviceConfigs 设备
     * @return
     */
    private String getKey(DeviceConfig[] deviceConfigs)
    {
        // 只需通过主成员key
        return deviceConfigs[0].getUdid();
    }
    
    /**
     * 头像图片类
     * 
     */
    public static class ImagePhotoInfo
    {
        /** 图片内容 */
        private Bitmap bitmap;

        /** 成员的标识 */
        private String udid;

        /** 头像 */
        private String photo;

        public Bitmap getBitmap()
        {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap)
        {
            this.bitmap = bitmap;
        }

        public String getPhoto()
        {
            return photo;
        }

        public void setPhoto(String photo)
        {
            this.photo = photo;
        }

        public String getUdid()
        {
            return udid;
        }

        public void setUdid(String udid)
        {
            this.udid = udid;
        }

        /**
         * 判断头像是否改变要求重建
         * 
         * @param deviceConfig 设备
         * @return
         */
        public boolean hasChange(DeviceConfig deviceConfig)
        {

            // Both sides are trimmed and null counts as "", so null against "  " is no change,
            // while "a.png" against "b.png" is a change.
            return !((getPhoto() == null ? "" : getPhoto().trim()).equals(deviceConfig
                    .getPhoto() == null ? "" : deviceConfig.getPhoto().trim()));
        }
    }
    
    /**
     * 图片类
     * 
     */

    public static class ImageInfo
    {
        /** 图片内容 */
        private Bitmap bitmap;

        /** 成员的标识 */
        private String udid;

        /**
         * 成员集合
         */
        private String[] udids;
        
        /** 名字 */
        private String name;

        /** 头像 */
        private String photo;

        /** 设备类型 */
        private Integer category;

        /** 设备状态 */
        private Integer state;

        /** 是否被选中 */
        private boolean selected;

        /** 设备状态分类 */
        private int stateCategory = 1;

        public Bitmap getBitmap()
        {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap)
        {
            this.bitmap = bitmap;
        }

        public String getUdid()
        {
            return udid;
        }

        public void setUdid(String udid)
        {
            this.udid = udid;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String[] getUdids()
        {
            return udids;
        }

        public void setUdids(String[] udids)
        {
            this.udids = udids;
        }

        public String getPhoto()
        {
            return photo;
        }

        public void setPhoto(String photo)
        {
            this.photo = photo;
        }

        public Integer getCategory()
        {
            return category;
        }

        public void setCategory(Integer category)
        {
            this.category = category;
        }

        public Integer getState()
        {
            return state;
        }

        public void setState(Integer state)
        {
            this.state = state;
        }

        public boolean isSelected()
        {
            return selected;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        public Integer getStateCategory()
        {
            return stateCategory;
        }

        public void setStateCategory(Integer stateCategory)
        {
            // The value is unboxed into an int field, so passing null throws NullPointerException.
            this.stateCategory = stateCategory;
        }

        /**
         * 判断设备是否改变要求重建
         * 
         * @param deviceConfig 若任一属性发生更改，则认为设备已更改需要重建。
         * @return
         */
        public boolean hasChange(DeviceConfig deviceConfig,String[] udids)
        {

            // Rebuild if any one differs: selection, state category, member count, trimmed photo,
            // trimmed name, or, for a stored category of 100, whether the state is in {2, 3, 4};
            // stored state 2 against new state 3 gives no change by that last test, against new
            // state 1 a change. Entries come only from getImage, which always sets udids, so
            // this.udids is non-null here.
            return
            // 只要有一项发生变化，便需要重建
            deviceConfig.isSelected() != isSelected()
                    || DeviceHelper.getStateCategory(deviceConfig) != getStateCategory().intValue()
                    || udids.length != this.udids.length
                    || !((getPhoto() == null ? "" : getPhoto().trim()).equals(deviceConfig
                            .getPhoto() == null ? "" : deviceConfig.getPhoto().trim()))
                    || !((getName() == null ? "" : getName().trim()).equals(deviceConfig
                            .getName() == null ? "" : deviceConfig.getName().trim()))
                    || (getCategory() != null && deviceConfig.getCategory() != null && getCategory().intValue() == 100
                            && getState() != null
                            && deviceConfig.getState() != null && ((getState().intValue() == 3 || getState().intValue() == 4 || getState().intValue() == 2) != (deviceConfig.getState().intValue() == 3 || deviceConfig.getState().intValue() == 4 || deviceConfig.getState().intValue() == 2)));
        }
    }
}
