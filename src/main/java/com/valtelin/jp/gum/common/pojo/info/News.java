package com.valtelin.jp.gum.common.pojo.info;

import com.valtelin.jp.gum.common.pojo.Reply;

/**
 * Reply of info/get: the envelope only, {"result_code":0,"endpoint":"..."}.
 */
public class News extends Reply {
}
