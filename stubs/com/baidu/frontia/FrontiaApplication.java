// Stand-in for the Frontia SDK's application base class, which no registry serves: a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
