package com.valtelin.jp.gum.common.pojo.user.token;

import com.valtelin.jp.gum.common.pojo.Reply;

/**
 * Reply of signin/token/get: the envelope only, {"result_code":0,"endpoint":"..."}.
 */
public class UserToken extends Reply {
}
