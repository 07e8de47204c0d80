/*
 * Maps an integer brand channel id to per-channel Android resources: a welcome-screen drawable and
 * a bind-success company string. Both lookup methods take a nullable Integer, compare its value
 * against the int constants below in one if/else chain, and fall back to a default resource for
 * null or unmatched ids. isChannel reports whether AppConfig currently holds any channel at all.
 * No state is kept: every method is static and reads only its argument, except isChannel, which
 * reads AppConfig.
 */
package com.fentarex.niu;

import android.util.Log;

import com.fentarex.niu.util.Logger;

public class ChannelHelper {

    /**
     * All 49 channel ids in this class are distinct ints, so each value matches at most one branch
     * in either lookup method, and reordering branches does not change results. Many channels have
     * a second id suffixed _EB001C (or _001c) that both methods treat exactly like the base id,
     * e.g. CHANNEL_TAI_BANG 8 and CHANNEL_TAI_BANG_EB001C 42 give the same drawable and the same
     * string.
     */
    public static final int CHANNEL_AI_MA = 2;
    public static final int CHANNEL_AI_MA_EB001C = 40;
    public static final int CHANNERL_REN_CHE_HU_LIAN_EB001C = 39;
    public static final int CHANNEL_BEN_LING_EB001C = 41;
    public static final int CHANNEL_JIN_FENG_YANG_EB001C = 44;
    public static final int CHANNEL_LEI_KA_SEN_EB001C = 45;
    public static final int CHANNEL_XIAO_NIAO_EB001C = 46;
    public static final int CHANNEL_TAI_HUI_EB001C = 47;
    public static final int CHANNEL_XIAO_DAO_EB001C = 48;
    public static final int CHANNEL_LI_MA_EB001C = 49;
    public static final int CHANNEL_MEI_KE_DA_EB001C = 43;
    public static final int CHANNEL_LV_NENG_EB001C = 51;
    public static final int CHANNEL_TAI_BANG_EB001C = 42;
    /**
     * Partner of CHANNEL_BEN_LING_JING_CHE (57); despite the lowercase _001c suffix it is matched
     * in the same branch as its base id, like the _EB001C ids.
     */
    public static final int CHANNEL_BEN_LING_JING_CHE_001c = 58;
    /**
     * CHANNEL_AIMA_36 has no base partner; in both methods it resolves to the same resources as
     * CHANNEL_AI_MA_EB001C, not to those of CHANNEL_AI_MA.
     */
    public static final int CHANNEL_AIMA_36 = 36;
    public static final int CHANNEL_XI_ER_DUN_EB001C = 54;
    public static final int CHANNEL_XI_ER_DUN = 30;


    /**
     * Base ids whose _EB001C partners are declared above; a partner resolves only because it is
     * listed in the same branch as its base id in both methods, so a new pair must be added to
     * both.
     */
    public static final int CHANNEL_REN_CHE_HU_LIAN = 38;
    public static final int CHANNEL_TAI_BANG = 8;
    public static final int CHANNEL_LV_NENG = 37;
    public static final int CHANEL_JIN_PENG = 63;
    public static final int CHANNEL_HAI_NAN_AI_MA = 28;
    public static final int CHANNEL_HAI_NAN_AI_MA_EB001C = 56;
    public static final int CHANNEL_JIN_FENG_YANG = 10;
    public static final int CHANNEL_BEN_LING = 7;
    public static final int CHANNEL_HAO_TAI = 27;
    public static final int CHANNEL_HAO_TAI_EB001C = 53;
    public static final int CHANNEL_MEI_KE_DA = 9;
    public static final int CHANNEL_LEI_KA_SEN = 21;
    public static final int CHANNEL_TAI_HUI = 24;
    public static final int CHANNEL_XIAO_NIAO = 22;
    public static final int CHANNEL_LI_MA = 26;
    public static final int CHANNEL_XIAO_DAO = 25;
    public static final int CHANNEL_BEN_LING_JING_CHE = 57;
    /**
     * From here down, ids have no partner and each gets its own branch, though some share
     * resources with another id: CHANNEL_DEWEI (74) with CHANNEL_DE_WEI_DIAN_SHANG (59), and
     * CHANNEL_RENCNEHULIAN (77) with CHANNEL_REN_CHE_HU_LIAN (38).
     */
    public static final int CHANNEL_DE_WEI_DIAN_SHANG = 59;
    public static final int CHANNEL_BIN_LI = 66;

    public static final int CHANNEL_CHENG_SHI_LIE_REN = 67;

    public static final int CHANNEL_MEI_TUAN_WAI_MAI = 72;
    public static final int CHANNEL_JIN_JIAN = 73;

    public static final int CHANNEL_DEWEI = 74;

    public static final int CHANNEL_RENCNEHULIAN = 77;
    public static final int CHANNEL_XIAO_HUOZI = 78;

    public static final int CHANNEL_SHEN_ZHOU_FEI_JIAN = 84;

    public static final int CHANNEL_XIAO_MA = 92;

    public static final int CHANNEL_KA_XI_WEI_ER = 110;
    public static final int CHANNEL_XIANG_QI = 111;

    public static final int CHANNEL_HUAI_HAI_JI_DIAN = 116;

    public static final int CHANNEL_LEI_ZHI = 119;

    public static final int CHANNEL_XIN_DE = 127;


    /**
     * 是否使用了渠道，取值范围：true --使用渠道，false --不使用。
     */
    public static boolean isChannel() {
        // Any non-null value counts, including one that matches no constant here; the lookup
        // methods then return their defaults, so true does not guarantee branded resources.
        return AppConfig.getInstance().getBrandChannel() != null;
    }

    /**
     * 欢迎界面图片
     */
    public static int getWelcomeImageResource(Integer brandChannel) {
        // Default for a null id and for any id not in the chain, e.g. 3 or 1000 both return
        // R.drawable.welcome.
        int id = R.drawable.welcome;
        // Logged on every call, before the null check, so a null id also appears in the log.
        Log.i("LOGOTZL", "getWelcomeImageResource: " + brandChannel);
        if (brandChannel != null) {
            // The null check above guards these intValue() calls, which would throw on a null
            // Integer; a pair such as 27 or 53 selects the same drawable.
            if (brandChannel.intValue() == CHANNEL_HAO_TAI || brandChannel.intValue() == CHANNEL_HAO_TAI_EB001C) {
                id = R.drawable.welcome_haotai;
            } else if (brandChannel.intValue() == CHANNEL_AI_MA) {
                // CHANNEL_AI_MA (2) alone gets new_welcome, while ids 40, 56, 28 and 36 below all
                // share welcome_aima.
                id = R.drawable.new_welcome;
            } else if (brandChannel.intValue() == CHANNEL_AI_MA_EB001C) {
                id = R.drawable.welcome_aima;
            } else if (brandChannel.intValue() == CHANNEL_HAI_NAN_AI_MA_EB001C) {
                id = R.drawable.welcome_aima;
            } else if (brandChannel.intValue() == CHANNEL_HAI_NAN_AI_MA) {
                id = R.drawable.welcome_aima;
            } else if (brandChannel.intValue() == CHANNEL_AIMA_36) {
                id = R.drawable.welcome_aima;
            } else if (brandChannel.intValue() == CHANNEL_BEN_LING || brandChannel.intValue() == CHANNEL_BEN_LING_EB001C) {
                // CHANNEL_BEN_LING and CHANNEL_BEN_LING_JING_CHE are separate channels with their
                // own drawables; matching is by exact int value, never by name prefix.
                id = R.drawable.welcome_benling;
            } else if (brandChannel.intValue() == CHANNEL_JIN_FENG_YANG || brandChannel.intValue() == CHANNEL_JIN_FENG_YANG_EB001C) {
                id = R.drawable.welcome_jinfengyang;
            } else if (brandChannel.intValue() == CHANNEL_LEI_KA_SEN || brandChannel.intValue() == CHANNEL_LEI_KA_SEN_EB001C) {
                id = R.drawable.welcome_leikasen;
            } else if (brandChannel.intValue() == CHANNEL_LI_MA || brandChannel.intValue() == CHANNEL_LI_MA_EB001C) {
                id = R.drawable.welcome_lima;
            } else if (brandChannel.intValue() == CHANNEL_MEI_KE_DA || brandChannel.intValue() == CHANNEL_MEI_KE_DA_EB001C) {
                id = R.drawable.welcome_meikeda;
            } else if (brandChannel.intValue() == CHANNEL_TAI_BANG || brandChannel.intValue() == CHANNEL_TAI_BANG_EB001C) {
                id = R.drawable.welcome_taibang;
            } else if (brandChannel.intValue() == CHANNEL_TAI_HUI || brandChannel.intValue() == CHANNEL_TAI_HUI_EB001C) {
                id = R.drawable.welcome_taihui;
            } else if (brandChannel.intValue() == CHANNEL_XIAO_DAO || brandChannel.intValue() == CHANNEL_XIAO_DAO_EB001C) {
                id = R.drawable.welcome_xiaodao;
            } else if (brandChannel.intValue() == CHANNEL_XIAO_NIAO || brandChannel.intValue() == CHANNEL_XIAO_NIAO_EB001C) {
                id = R.drawable.welcome_xiaoniao;
            } else if (brandChannel.intValue() == CHANNEL_XI_ER_DUN || brandChannel.intValue() == CHANNEL_XI_ER_DUN_EB001C) {
                id = R.drawable.welcome_xierdun;
            } else if (brandChannel.intValue() == CHANNEL_LV_NENG || brandChannel.intValue() == CHANNEL_LV_NENG_EB001C) {
                id = R.drawable.lvneglogo_test1_image;
            } else if (brandChannel.intValue() == CHANNEL_REN_CHE_HU_LIAN || brandChannel.intValue() == CHANNERL_REN_CHE_HU_LIAN_EB001C) {
                id = R.drawable.welcome_renchehulian;
            } else if (brandChannel.intValue() == CHANNEL_BEN_LING_JING_CHE || brandChannel.intValue() == CHANNEL_BEN_LING_JING_CHE_001c) {
                id = R.drawable.welcome_benlingjingche;
            } else if (brandChannel.intValue() == CHANNEL_DE_WEI_DIAN_SHANG) {
                id = R.drawable.welcome_deweidianshang;
            } else if (brandChannel.intValue() == CHANEL_JIN_PENG) {
                id = R.drawable.welcome_jinpeng;
            } else if (brandChannel.intValue() == CHANNEL_BIN_LI) {
                id = R.drawable.welcome_binli;
            } else if (brandChannel.intValue() == CHANNEL_CHENG_SHI_LIE_REN) {
                id = R.drawable.welcome_chengshilieren;
            } else if (brandChannel.intValue() == CHANNEL_MEI_TUAN_WAI_MAI) {
                id = R.drawable.welcome_meituanwaimai;
            } else if (brandChannel.intValue() == CHANNEL_JIN_JIAN) {
                id = R.drawable.welcome_jinjian;
            } else if (brandChannel.intValue() == CHANNEL_XIAO_HUOZI) {
                id = R.drawable.welcome_xiaohuozi;
            } else if (brandChannel.intValue() == CHANNEL_RENCNEHULIAN) {
                // CHANNEL_RENCNEHULIAN reuses the drawable of the CHANNEL_REN_CHE_HU_LIAN pair;
                // likewise CHANNEL_DEWEI below reuses the CHANNEL_DE_WEI_DIAN_SHANG drawable.
                id = R.drawable.welcome_renchehulian;
            } else if (brandChannel.intValue() == CHANNEL_DEWEI) {
                id = R.drawable.welcome_deweidianshang;
            } else if (brandChannel.intValue() == CHANNEL_SHEN_ZHOU_FEI_JIAN) {
                id = R.drawable.welcome_shenzhoufeijian;
            } else if (brandChannel.intValue() == CHANNEL_XIAO_MA) {
                id = R.drawable.welcome_xiaoma;
            } else if (brandChannel.intValue() == CHANNEL_KA_XI_WEI_ER) {
                id = R.drawable.welcome_kaxiweier;
            } else if (brandChannel.intValue() == CHANNEL_XIANG_QI) {
                id = R.drawable.welcome_xiangqi;
            } else if (brandChannel.intValue() == CHANNEL_HUAI_HAI_JI_DIAN) {
                id = R.drawable.welcome_zongshen;
            } else if (brandChannel.intValue() == CHANNEL_LEI_ZHI) {
                id = R.drawable.welcome_leizhi;
            } else if (brandChannel.intValue() == CHANNEL_XIN_DE) {
                id = R.drawable.welcome_xinde;
            }
        }
        // An unmatched non-null id reaches here silently with the default, unlike
        // getBindSuccessCompanyResource, which logs a warning for it.
        return id;
    }

    /**
     * Returns the string resource for the bind-success company text, using the same id grouping as
     * getWelcomeImageResource; a new channel added to one method should be added to the other as
     * well, or it gets the default here and a warning in the log.
     */
    public static int getBindSuccessCompanyResource(Integer brandChannel) {
        // Returned unchanged for a null id, for CHANNEL_AI_MA and for any unmatched id.
        int id = R.string.device_bind_success_company;
        // Guards the intValue() calls below; a null id skips the whole chain, including the
        // warning at the end.
        if (brandChannel != null) {
            if (brandChannel.intValue() == CHANNEL_HAO_TAI || brandChannel.intValue() == CHANNEL_HAO_TAI_EB001C) {
                id = R.string.device_bind_success_company_haotai;
            } else if (brandChannel.intValue() == CHANNEL_AI_MA) {
                // keeps the default company text
            } else if (brandChannel.intValue() == CHANNEL_AI_MA_EB001C) {
                // CHANNEL_AI_MA_EB001C, CHANNEL_HAI_NAN_AI_MA_EB001C, CHANNEL_HAI_NAN_AI_MA and
                // CHANNEL_AIMA_36 all share this one string, while CHANNEL_AI_MA just above stays
                // on the default.
                id = R.string.device_bind_success_company_aima;
            } else if (brandChannel.intValue() == CHANNEL_HAI_NAN_AI_MA_EB001C) {
                id = R.string.device_bind_success_company_aima;
            } else if (brandChannel.intValue() == CHANNEL_HAI_NAN_AI_MA) {
                id = R.string.device_bind_success_company_aima;
            } else if (brandChannel.intValue() == CHANNEL_AIMA_36) {
                id = R.string.device_bind_success_company_aima;
            } else if (brandChannel.intValue() == CHANNEL_BEN_LING || brandChannel.intValue() == CHANNEL_BEN_LING_EB001C) {
                id = R.string.device_bind_success_company_benling;
            } else if (brandChannel.intValue() == CHANNEL_JIN_FENG_YANG || brandChannel.intValue() == CHANNEL_JIN_FENG_YANG_EB001C) {
                id = R.string.device_bind_success_company_jinfengyang;
            } else if (brandChannel.intValue() == CHANNEL_LEI_KA_SEN || brandChannel.intValue() == CHANNEL_LEI_KA_SEN_EB001C) {
                id = R.string.device_bind_success_company_leikasen;
            } else if (brandChannel.intValue() == CHANNEL_LI_MA || brandChannel.intValue() == CHANNEL_LI_MA_EB001C) {
                id = R.string.device_bind_success_company_lima;
            } else if (brandChannel.intValue() == CHANNEL_MEI_KE_DA || brandChannel.intValue() == CHANNEL_MEI_KE_DA_EB001C) {
                id = R.string.device_bind_success_company_meikeda;
            } else if (brandChannel.intValue() == CHANNEL_TAI_BANG || brandChannel.intValue() == CHANNEL_TAI_BANG_EB001C) {
                id = R.string.device_bind_success_company_taibang;
            } else if (brandChannel.intValue() == CHANNEL_TAI_HUI || brandChannel.intValue() == CHANNEL_TAI_HUI_EB001C) {
                id = R.string.device_bind_success_company_taihui;
            } else if (brandChannel.intValue() == CHANNEL_XIAO_DAO || brandChannel.intValue() == CHANNEL_XIAO_DAO_EB001C) {
                id = R.string.device_bind_success_company_xiaodao;
            } else if (brandChannel.intValue() == CHANNEL_XIAO_NIAO || brandChannel.intValue() == CHANNEL_XIAO_NIAO_EB001C) {
                id = R.string.device_bind_success_company_xiaoniao;
            } else if (brandChannel.intValue() == CHANNEL_XI_ER_DUN || brandChannel.intValue() == CHANNEL_XI_ER_DUN_EB001C) {
                id = R.string.device_bind_success_company_xierdun;
            } else if (brandChannel.intValue() == CHANNEL_LV_NENG || brandChannel.intValue() == CHANNEL_LV_NENG_EB001C) {
                id = R.string.device_bind_success_company_lvneng;
            } else if (brandChannel.intValue() == CHANNEL_REN_CHE_HU_LIAN || brandChannel.intValue() == CHANNERL_REN_CHE_HU_LIAN_EB001C) {
                id = R.string.device_bind_success_company_renchehulian;
            } else if (brandChannel.intValue() == CHANNEL_BEN_LING_JING_CHE || brandChannel.intValue() == CHANNEL_BEN_LING_JING_CHE_001c) {
                id = R.string.device_bind_success_company_benlingjingche;
            } else if (brandChannel.intValue() == CHANNEL_DE_WEI_DIAN_SHANG) {
                id = R.string.device_bind_success_company_deweidianshang;
            } else if (brandChannel.intValue() == CHANEL_JIN_PENG) {
                id = R.string.device_bind_success_company_jinpeng;
            } else if (brandChannel.intValue() == CHANNEL_BIN_LI) {
                id = R.string.device_bind_success_company_binli;
            } else if (brandChannel.intValue() == CHANNEL_CHENG_SHI_LIE_REN) {
                id = R.string.device_bind_success_company_chengshilieren;
            } else if (brandChannel.intValue() == CHANNEL_MEI_TUAN_WAI_MAI) {
                id = R.string.device_bind_success_company_meituanwaimai;
            } else if (brandChannel.intValue() == CHANNEL_JIN_JIAN) {
                id = R.string.device_bind_success_company_jinjian;
            } else if (brandChannel.intValue() == CHANNEL_XIAO_HUOZI) {
                id = R.string.device_bind_success_company_xiaohuozi;
            } else if (brandChannel.intValue() == CHANNEL_RENCNEHULIAN) {
                // Same string as the CHANNEL_REN_CHE_HU_LIAN pair, matching the drawable choice in
                // getWelcomeImageResource.
                id = R.string.device_bind_success_company_renchehulian;
            } else if (brandChannel.intValue() == CHANNEL_DEWEI) {
                // Same string as CHANNEL_DE_WEI_DIAN_SHANG, again matching the welcome drawable
                // grouping.
                id = R.string.device_bind_success_company_deweidianshang;
            } else if (brandChannel.intValue() == CHANNEL_SHEN_ZHOU_FEI_JIAN) {
                id = R.string.device_bind_success_company_shenzhoufeijian;
            } else if (brandChannel.intValue() == CHANNEL_XIAO_MA) {
                id = R.string.device_bind_success_company_xiaoma;
            } else if (brandChannel.intValue() == CHANNEL_KA_XI_WEI_ER) {
                id = R.string.device_bind_success_company_kaxiweier;
            } else if (brandChannel.intValue() == CHANNEL_XIANG_QI) {
                id = R.string.device_bind_success_company_xiangqi;
            } else if (brandChannel.intValue() == CHANNEL_HUAI_HAI_JI_DIAN) {
                id = R.string.device_bind_success_company_zongshen;
            } else if (brandChannel.intValue() == CHANNEL_LEI_ZHI) {
                id = R.string.device_bind_success_company_leizhi;
            } else if (brandChannel.intValue() == CHANNEL_XIN_DE) {
                id = R.string.device_bind_success_company_xinde;
            } else {
                // Reached only for a non-null id outside the chain, e.g. 3; the default resource
                // is still returned after the warning.
                Logger.warn("ChannelHelper", "未知渠道号：" + brandChannel);
            }
        }
        return id;
    }
}
