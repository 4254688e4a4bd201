/*
 * Builds a string of len decimal digits, each drawn from SecureRandom; a len of zero or less
 * yields an empty string.
 */
package com.dallerix.auth.util;

import java.security.SecureRandom;

public class RandomUtil{
    public static String getRandom(int len){
        String result="";
        for(int i=0;i<len;i++){
            int r=new SecureRandom().nextInt(10);
            result+=r;
        }
        return result;
    }

    public static void main(String[] args) {
        System.out.println(getRandom(6));
    }
}
