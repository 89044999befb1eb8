// Stand-in for the platform's message channels (short message and e-mail): nothing is sent, each message is recorded for the report.
package kd.bos.servicehelper.message;

import host.Report;

public class MessageServiceHelper {
    /** Whether a message channel ("sms", "email") is switched on: a msg_channel record {number, enable} in the store. */
    public static boolean isChannelEnabled(String channel) {
        return host.Store.query("msg_channel", new kd.bos.orm.query.QFilter("number", "=", channel),
                new kd.bos.orm.query.QFilter("enable", "=", true)).size() > 0;
    }

    /** Records a short message to a phone number: {@code sms <phone>: <text>}. */
    public static void sendSms(String phone, String content) {
        Report.line("sms " + phone + ": " + content);
    }

    /** Records an e-mail: {@code email <address> <title>: <text>}. */
    public static void sendEmail(String address, String title, String content) {
        Report.line("email " + address + " " + title + ": " + content);
    }
}
