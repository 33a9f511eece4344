package com.lordetia.corp.libs.util.reflection;

import java.lang.reflect.Member;

/**
 * Matches members that have every one of the given {@link java.lang.reflect.Modifier} flags.
 */
public class ModifierFilter implements MemberFilter<Member> {

	private final int modifiers;

	/**
	 * With no flags the mask is 0, which every member matches.
	 */
	public ModifierFilter(int... modifiers) {
		int all = 0;
		for (int modifier : modifiers) {
			all |= modifier;
		}
		this.modifiers = all;
	}

	@Override
	public boolean match(Member member) {
		// Example: PUBLIC|STATIC is 9; a public final member (17) gives 17&9=1, so no match.
		return (member.getModifiers() & modifiers) == modifiers;
	}
}
