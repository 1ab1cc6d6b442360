package com.lorletix.vrnotifications.actions;

public class R {
  public static class drawable {
    public static final int chat = 0x7f040000;
    public static final int check = 0x7f040001;
    public static final int destination_filled = 0x7f040002;
    public static final int destination_outline = 0x7f040003;
    public static final int dismiss_call = 0x7f040004;
    public static final int download = 0x7f040005;
    public static final int follow_accept = 0x7f040006;
    public static final int follow_reject = 0x7f040007;
    public static final int friends = 0x7f040008;
    public static final int friends_add = 0x7f040009;
    public static final int info = 0x7f04000f;
    public static final int invite_accept = 0x7f040010;
    public static final int invite_close = 0x7f040011;
    public static final int notif_alert = 0x7f040018;
    public static final int oc_icon_notifications_filled_24 = 0x7f040019;
    public static final int party = 0x7f04001a;
    public static final int phone_call = 0x7f04001b;
    public static final int play = 0x7f04001c;
    public static final int share = 0x7f04001d;
    public static final int trash = 0x7f04001e;
    public static final int travel_go = 0x7f04001f;
    public static final int travel_invite = 0x7f040031;
  }
}
