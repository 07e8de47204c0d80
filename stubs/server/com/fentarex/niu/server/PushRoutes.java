package com.fentarex.niu.server;

import com.fentarex.niu.server.StubServer.Request;
import com.fentarex.niu.server.StubState.User;

/**
 * The push path of the stand-in: /user/user_set, where support.push.PushSdkHelper uploads the
 * phone's push registration id (HttpConstants.URL_UPLOAD_PUSH_REGID: uuid, rom, uid, token, sdk)
 * once a user is logged in. The id is kept per user with the ROM and push SDK codes it came with,
 * as the user's settings "uuid", "rom" and "sdk" (read back with {@link StubState#setting}); the
 * answer is a BaseResponse.
 */
public final class PushRoutes {

    private PushRoutes() {
    }

    public static void install(StubServer server) {
        server.handle("/user/user_set", PushRoutes::uploadRegId);
    }

    /** uid, token, uuid, rom, sdk -> BaseResponse; 2002 for a wrong uid/token, 2001 without a uuid. */
    static String uploadRegId(Request request, StubState state) {
        User user = StubServer.user(request, state);
        String uuid = request.param("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return StubServer.error(2001, "no push registration id");
        }
        state.setSetting(user, "uuid", uuid);
        state.setSetting(user, "rom", request.param("rom"));
        state.setSetting(user, "sdk", request.param("sdk"));
        return StubServer.ok().toString();
    }
}
