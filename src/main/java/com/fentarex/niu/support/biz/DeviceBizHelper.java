package com.fentarex.niu.support.biz;

import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.DeviceCategory;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.util.TextUtils;

public class DeviceBizHelper {

    /**
     * Returns true only when the device's category lists the exact function name in its ignore
     * array, matched case-sensitively with equals. A null device, an empty function, a missing
     * category or an empty array all yield false.
     */
    public static boolean isFunctionIgnore(DeviceConfig device, String function) {
        boolean result = false;
        if (device != null && !TextUtils.isEmpty(function)) {
            DeviceCategory category = UserMemoryCache.getInstance().getDeviceCategory(device.getCategory());
            if (category != null) {
                String[] functions = category.getIgnore();
                if (functions != null && functions.length != 0) {
                    for (String item : functions) {
                        if (function.equals(item)) {
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Picks an avatar by device kind, testing in a fixed order: own phone, find-my-phone, friend,
     * then any other device. Own phone and friend fall back to a bundled default when the photo is
     * blank. Find-my-phone always gets a bundled image chosen by state, and other devices go to
     * the centered or normal URL helpers.
     */
    public static String getPhotoUrlWithDefaultAndLocal(DeviceConfig device, boolean isCenter) {
        String result = null;
        if (device == null) {
            result = null;
        } else if (device.isMyPhone()) {
            // getUser() is dereferenced without a check, so a user must already be cached before
            // this branch runs.
            result = UserMemoryCache.getInstance().getUser().getPhoto();
            if (StringUtils.isBlank(result)) {
                if (isCenter) {
                    result = "drawable://" + R.drawable.user_photo_default_center;
                } else {
                    result = "drawable://" + R.drawable.user_photo_default;
                }
            }
        } else if (device.isFindMyPhone()) {
            result = "drawable://" + getFMPPhotoResource(device, isCenter);
        } else if (device.isFriend()) {
            // The friend photo is returned as stored, without passing through toFullUrl as the
            // generic device branch does.
            result = device.getPhoto();
            if (StringUtils.isBlank(result)) {
                if (isCenter) {
                    result = "drawable://" + R.drawable.user_photo_default_center;
                } else {
                    result = "drawable://" + R.drawable.user_photo_default;
                }
            }
        } else {
            if (isCenter) {
                result = getCenteredPhotoUrlWithDefault(device);
            } else {
                result = getPhotoUrlWithDefault(device);
            }
        }
        return result;
    }

    /**
     * Only a null or empty photo counts as missing here, whereas the centered variant also treats
     * a whitespace-only photo as missing.
     */
    public static String getPhotoUrlWithDefault(DeviceConfig device) {
        String result = null;
        if (device == null) {
            result = null;
        } else {
            String photo = device.getPhoto();
            if (!TextUtils.isEmpty(photo)) {
                result = toFullUrl(photo);
            } else {
                result = getDefaultPhotoUrl(device);
            }
        }
        return result;
    }

    public static String getDefaultPhotoUrl(DeviceConfig device) {
        return device == null ? null : "drawable://2130837844";
    }

    public static String getCenteredPhotoUrlWithDefault(DeviceConfig device) {
        String result = null;
        if (device == null) {
            result = null;
        } else {
            String photo = device.getPhoto();
            if (!StringUtils.isBlank(photo)) {
                result = toFullUrl(photo);
            } else {
                result = getDefaultCenteredPhotoUrl(device);
            }
        }
        return result;
    }

    public static String getDefaultCenteredPhotoUrl(DeviceConfig device) {
        return device == null ? null : "drawable://2130837845";
    }

    /**
     * Starts from the 2x URL and upgrades it by density. At density 3.0 a non-empty 3x URL
     * replaces it, and at 4.0 a non-empty 4x URL replaces that. For example, density 4.0 with an
     * empty 4x but a set 3x URL ends on the 3x URL. If the final choice is empty, the method
     * returns null instead of a bare host prefix.
     */
    public static String getDefaultBindImage(DeviceConfig device) {
        String result;
        if (device == null) {
            result = null;
        } else {
            DeviceCategory category = UserMemoryCache.getInstance().getDeviceCategory(device.getCategory());
            if (category == null) {
                result = null;
            } else {
                String url = category.getX2_bind();
                float density = MyScreenManager.getInstance().getDensity();
                if (density >= 3.0f && !TextUtils.isEmpty(category.getX3_bind())) {
                    url = category.getX3_bind();
                }
                // This check runs after the 3x one, so on a 4.0 screen a usable 4x URL wins over
                // 3x.
                if (density >= 4.0f && !TextUtils.isEmpty(category.getX4_bind())) {
                    url = category.getX4_bind();
                }

                if (!TextUtils.isEmpty(url)) {
                    result = toFullUrl(url);
                } else {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * A null device or state, or a state of 2, 3 or 4, gives the abnormal image; any other state
     * gives the normal one. isCenter picks the centered variant of either.
     */
    public static int getFMPPhotoResource(DeviceConfig device, boolean isCenter) {
        if (device == null || device.getState() == null || device.getState().intValue() == 3 || device.getState().intValue() == 4
                || device.getState().intValue() == 2) {
            if (isCenter) {
                return R.drawable.fmp_photo_center_abnormal;
            } else {
                return R.drawable.fmp_photo_abnormal;
            }
        } else {
            if (isCenter) {
                return R.drawable.fmp_photo_center_normal;
            } else {
                return R.drawable.fmp_photo_normal;
            }
        }
    }

    /**
     * Uses the same density cascade as getDefaultBindImage, but here a whitespace-only URL also
     * counts as missing and is skipped.
     */
    public static String getBindLogo1(DeviceConfig device) {
        String result;
        if (device == null) {
            result = null;
        } else {
            DeviceCategory category = UserMemoryCache.getInstance().getDeviceCategory(device.getCategory());
            if (category == null) {
                result = null;
            } else {
                String url = category.getX2_bind_logo1();
                float density = MyScreenManager.getInstance().getDensity();
                if (density >= 3.0f && !StringUtils.isBlank(category.getX3_bind_logo1())) {
                    url = category.getX3_bind_logo1();
                }
                if (density >= 4.0f && !StringUtils.isBlank(category.getX4_bind_logo1())) {
                    url = category.getX4_bind_logo1();
                }

                if (!StringUtils.isBlank(url)) {
                    result = toFullUrl(url);
                } else {
                    result = null;
                }
            }
        }
        return result;
    }

    public static String getBindLogo2(DeviceConfig device) {
        String result;
        if (device == null) {
            result = null;
        } else {
            DeviceCategory category = UserMemoryCache.getInstance().getDeviceCategory(device.getCategory());
            if (category == null) {
                result = null;
            } else {
                String url = category.getX2_bind_logo2();
                float density = MyScreenManager.getInstance().getDensity();
                if (density >= 3.0f && !StringUtils.isBlank(category.getX3_bind_logo2())) {
                    url = category.getX3_bind_logo2();
                }
                if (density >= 4.0f && !StringUtils.isBlank(category.getX4_bind_logo2())) {
                    url = category.getX4_bind_logo2();
                }

                if (!StringUtils.isBlank(url)) {
                    result = toFullUrl(url);
                } else {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Uses the same density cascade on the ebike data. Unlike the category helpers, the chosen URL
     * is returned as extracted, without toFullUrl, and stays whatever the 2x value is when no
     * higher variant applies.
     */
    public static String getEbikeMainImageUrl(DeviceConfig device) {
        String url = null;
        if (device != null && device.getEbike() != null) {
            float density = MyScreenManager.getInstance().getDensity();
            url = device.getEbike().extractMainImage2x();
            if (density >= 3.0f && !StringUtils.isBlank(device.getEbike().extractMainImage3x())) {
                url = device.getEbike().extractMainImage3x();
            }
            if (density >= 4.0f && !StringUtils.isBlank(device.getEbike().extractMainImage4x())) {
                url = device.getEbike().extractMainImage4x();
            }
            return url;
        }
        return url;
    }

    public static String getEbikeLogoImageUrl(DeviceConfig device) {
        String url = null;
        if (device != null && device.getEbike() != null) {
            float density = MyScreenManager.getInstance().getDensity();
            url = device.getEbike().extractLogoImage2x();
            if (density >= 3.0f && !StringUtils.isBlank(device.getEbike().extractLogoImage3x())) {
                url = device.getEbike().extractLogoImage3x();
            }
            if (density >= 4.0f && !StringUtils.isBlank(device.getEbike().extractLogoImage4x())) {
                url = device.getEbike().extractLogoImage4x();
            }

            return url;
        }
        return url;
    }

    /**
     * Collects avatar URLs for every cached device plus the own phone that MyUIL has not yet
     * stored on disk. The HashSet removes duplicates, so a shared default image appears only once,
     * and the array order is unspecified. The method returns null rather than an empty array when
     * nothing is missing, so callers must null-check.
     */
    public static String[] getNoCachedPhotos() {
        String[] result = null;
        List<DeviceConfig> list = UserMemoryCache.getInstance().getDevicesAndMyPhone();
        if (list == null || list.size() == 0) {
            result = null;
        } else {
            Set<String> set = new HashSet<String>();
            for (DeviceConfig device : list) {
                // Only the non-centered variant is checked, so centered images are never reported
                // here.
                String url = getPhotoUrlWithDefaultAndLocal(device, false);
                if (!TextUtils.isEmpty(url) && !MyUIL.existPhotoInDiskCache(url)) {
                    set.add(url);
                }
            }

            if (set.size() == 0) {
                result = null;
            } else {
                result = set.toArray(new String[0]);
            }
        }
        return result;
    }

    // Relative paths are prefixed with the API host; absolute http(s) URLs are returned trimmed.
    private static String toFullUrl(String url) {
        String result;
        // A null or empty input gives an empty string, not null.
        if (TextUtils.isEmpty(url)) {
            result = "";
        } else {
            String temp = url.trim().toLowerCase();
            if (temp.startsWith("http://") || temp.startsWith("https://")) {
                result = url.trim();
            } else {
                // No separator is inserted, so a path such as "/img/a.png" is appended directly
                // after the host.
                result = "http://api.example" + url.trim();
            }
        }
        return result;
    }

}
