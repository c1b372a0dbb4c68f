/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package cn.com.cyvonor;

public class SKAndroidSDK
{
}
