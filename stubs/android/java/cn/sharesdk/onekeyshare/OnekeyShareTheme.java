// Stand-in for ShareSDK's one-key-share theme (served by no registry): the value KnowVpActivity picks.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
