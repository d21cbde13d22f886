/*
 * Static format checks that return false for null; matches needs the whole string to be 4 to 6
 * digits 0-9, so "12a4" or "1234567" fail.
 */
package ldq.musicguitartunerdome.util;

/**
 * 输入格式校验
 */
public class Check {

    /**
     * 密码长度6～16位
     */
    public static boolean checkPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    /**
     * 短信验证码为4～6位数字
     */
    public static boolean checkValidCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }
}
