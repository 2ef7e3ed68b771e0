package cn.aldevia.admin.karassnsecurity.activity.login;

import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;

/**
 * 注册基类：
 */
public abstract class BaseRegisterActivity extends BaseActivity {

}
