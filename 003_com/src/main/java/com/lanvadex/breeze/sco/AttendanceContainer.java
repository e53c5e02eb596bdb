/*
 * Holds a fixed lower and upper bound and a count that starts at the given value and changes only
 * by incrementCount adding one.
 */
package com.lanvadex.breeze.sco;

class AttendanceContainer {
    private int m_lb;
    private int m_ub;
    private int m_count = 0;
    
    public AttendanceContainer(int lb, int ub, int count) {
	m_lb = lb;
	m_ub = ub;
	m_count = count;
    }
    
    public void incrementCount() {
	m_count++;
    }

    public int getUB() {
	return m_ub;
    }

    public int getLB() {
	return m_lb;
    }
    
    public int getCount() {
	return m_count;
    }
}
