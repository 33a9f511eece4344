package com.lordetia.corp.libs.util.reflection;

import java.lang.reflect.Member;

/**
 * Filter that will match all members.
 */
public class EmptyFilter implements MemberFilter<Member> {

    /**
     * Accepts every member, so filtering with it changes nothing.
     */
    @Override
    public boolean match(Member member) {
        return true;
    }
    
}
