// Stand-in for Umeng social share: the share session handed to listeners; it holds nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
