/*
 * Supplies the Thai text for every message the Messages interface asks for, and the class is
 * public. Error codes route to shared getters exactly as they do in MessagesKo. Codes 101, 122,
 * 199, 201 and 299 go to try-again, and codes 191 and 291 go to network. Codes 301 and 442 go to
 * purchase-failed, 302 and 443 go to canceled, and 399, 401, 492, 493 and 499 go to
 * check-order-list. Keeping the two classes aligned means an error code shows the same kind of
 * message in either language.
 */
package jp.quatenex.common.android.billing.language;

public class MessagesTh implements Messages {
    @Override
    public String getPurchasing() {
        return "กำลังจัดซื้อ...";
    }

    @Override
    public String getPurchaseSuccess() {
        return "การชำระเงินสำเร็จ";
    }

    @Override
    public String getError101() {
        // This is one of five codes that fall through to getErrorTryAgain, so changing that method
        // changes this result too.
        return getErrorTryAgain();
    }

    @Override
    public String getError102() {
        // The limit of one item per order is written into the text itself.
        return "สามารถสั่งซื้อได้เพียงครั้งละ 1 รายการเท่านั้น";
    }

    @Override
    public String getError121() {
        // This text and several others embed \r\n, so whatever displays them must honour the line
        // breaks to keep the intended layout.
        return "การสื่อสารขัดข้อง \r\nกรุณาตรวจสอบแอพพลิเคชั่นและลองใหม่อีกครั้ง";
    }

    @Override
    public String getError122() {
        return getErrorTryAgain();
    }

    @Override
    public String getError191() {
        return getErrorNetwork();
    }

    @Override
    public String getError199() {
        return getErrorTryAgain();
    }

    @Override
    public String getError201() {
        return getErrorTryAgain();
    }

    @Override
    public String getError202() {
        // Codes 202, 402 and 599 return an empty string here, just as they do in the Korean class.
        return "";
    }

    @Override
    public String getError291() {
        return getErrorNetwork();
    }

    @Override
    public String getError292() {
        return "เซิร์ฟเวอร์ขัดข้อง\r\nอีกสักครู่กรุณาลองใหม่อีกครั้ง";
    }

    @Override
    public String getError293() {
        return "กรุณาล็อกอินเพื่อดำเนินการต่อ";
    }

    @Override
    public String getError299() {
        return getErrorTryAgain();
    }

    @Override
    public String getError301() {
        // Codes 301 and 442 reuse the purchase-failed text, and codes 302 and 443 reuse the
        // canceled text.
        return getPurchaseFailed();
    }

    @Override
    public String getError302() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError399() {
        // Codes 399, 401, 492, 493 and 499 all route here.
        return getCheckOrderList();
    }

    @Override
    public String getError401() {
        return getCheckOrderList();
    }

    @Override
    public String getError402() {
        return "";
    }

    @Override
    public String getError442() {
        return getPurchaseFailed();
    }

    @Override
    public String getError443() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError491() {
        // Code 491 keeps its own two-line text instead of the shared check-order-list message.
        return "กรุณาตรวจสอบการเชื่อมต่อกับเครือข่าย\r\nหากพบรายการที่ผิดปกติ กรุณาติดต่อแจ้งได้ที่หน้า 'ความช่วยเหลือ'";
    }

    @Override
    public String getError492() {
        return getCheckOrderList();
    }

    @Override
    public String getError493() {
        return getCheckOrderList();
    }

    @Override
    public String getError499() {
        return getCheckOrderList();
    }

    @Override
    public String getError599() {
        return "";
    }

    @Override
    public String getErrorNetwork() {
        return "มีปัญหาด้านเครือข่าย\r\nกรุณาตรวจสอบการเชื่อมต่อกับเครือข่ายเพื่อทดลองใหม่อีกครั้ง";
    }

    @Override
    public String getErrorTryAgain() {
        return "ระบบขัดข้อง \r\nอีกสักครู่กรุณาลองใหม่อีกครั้ง";
    }

    @Override
    public String getCheckOrderList() {
        // This text is split into four lines by three \r\n separators and is returned for five
        // different error codes.
        return "ไม่สามารถชำระเงินได้\r\nกรุณาตรวจสอบประวัติการชำระเงินของคุณ\r\nหากพบสิ่งผิดปกติ\r\nกรุณาติดต่อที่หน้า 'ความช่วยเหลือ'";
    }

    @Override
    public String getPurchaseFailed() {
        return "ขออภัย ระบบไม่สามารถทำการชำระเงินได้\r\nกรุณาลองใหม่อีกครั้ง";
    }

    @Override
    public String getPurchaseCanceled() {
        return "ยกเลิกการชำระเงิน";
    }

    @Override
    public String getRestoreProgress() {
        return "กำลังกู้ประวัติการซื้อ...";
    }

    @Override
    public String getRestoreSuccess() {
        // Unlike the Korean restore-success text, this one has no trailing space.
        return "กู้ประวัติการซื้อสำเร็จ";
    }

    @Override
    public String getRestoreFail() {
        // This is a single line with no \r\n, unlike the Korean version of the same message.
        return "ขออภัย การกู้ประวัติการซื้อไม่สำเร็จ กรุณาลองใหม่ภายหลัง";
    }

    @Override
    public String getSubscriptionValidationFail() {
        return "การตรวจสอบสถานะล้มเหลว กรุณาลองใหม่ภายหลัง";
    }

    @Override
    public String getSubscriptionNotExist() {
        return "คุณยังไม่ได้เป็นสมาชิก";
    }
}
