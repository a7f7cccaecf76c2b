/*
 * Orders ContactBean objects for sorting by handing each comparison to
 * AllContactAsyncObserver.compareContactBeans; both arguments are cast, so a non-ContactBean
 * argument throws ClassCastException.
 */
package com.solvezo.icalldialer.dialer.observer;

import com.solvezo.icalldialer.dialer.model.ContactBean;

import java.util.Comparator;

/**
 * Stateless shared instance; the ordering comes entirely from
 * AllContactAsyncObserver.compareContactBeans.
 */
public final class ContactBeanComparator implements Comparator {
    public static final ContactBeanComparator INSTANCE = new ContactBeanComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        return AllContactAsyncObserver.compareContactBeans((ContactBean) o1, (ContactBean) o2);
    }
}
