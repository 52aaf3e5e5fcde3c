/*
 * Supplies a fixed calendar of non-working dates as one shared list, running from 1990-01-01 to
 * 2013-12-25, with no methods; all use goes through the static field. The table is grouped by
 * year, and within each year the dates ascend, as do the years, so the whole list is sorted. A
 * sorted search such as Collections.binarySearch depends on that order and would miss dates if an
 * entry were inserted out of place. Any date before 1990 or after 2013 is never in the list, so
 * lookups for those years find no holidays.
 */
package com.cybemex.util;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Has no instance state; it only carries the static holiday list.
 */
public final class Holidays {
	/**
	 * Each year's entries stay inside that year. So when January 1 falls on a Saturday (1994,
	 * 2000, 2005, 2011), that year has no New Year entry, and no December 31 entry is added to the
	 * year before. The list rejects add and remove with UnsupportedOperationException, and
	 * ImmutableList.of throws NullPointerException on a null element. The field itself is not
	 * final, though, so any code can point it at a different list.
	 */
	public static List<LocalDate> holidays = ImmutableList.of(
			// 1990
							   				   						   	 new LocalDate(1990, 1, 1), //New Years Day
							   				   						   	 new LocalDate(1990, 2, 19), 
							   				   						   	 new LocalDate(1990, 4, 13), //Good Friday
							   				   						   	 new LocalDate(1990, 5, 28), 
							   				   						   	 new LocalDate(1990, 7, 4), 
							   				   						   	 new LocalDate(1990, 9, 3), //Labor Day
							   				   						   	 new LocalDate(1990, 11, 22), 
							   				   						   	 new LocalDate(1990, 12, 25), 
							   				   						   	// 1991
							   				   						   	 new LocalDate(1991, 1, 1),
							   				   						   	 new LocalDate(1991, 2, 18), 
							   				   						   	 new LocalDate(1991, 3, 29), //Good Friday
							   				   						   	 new LocalDate(1991, 5, 27), 
							   				   						   	 new LocalDate(1991, 7, 4), 
							   				   						   	 new LocalDate(1991, 9, 2), //Labor Day
							   				   						   	 new LocalDate(1991, 11, 28), 
							   				   						   	 new LocalDate(1991, 12, 25), 
							   				   						   	// 1992
							   				   						   	 new LocalDate(1992, 1, 1), 
							   				   						   	 new LocalDate(1992, 2, 17), 
							   				   						   	 new LocalDate(1992, 4, 17), //Good Friday
							   				   						   	 new LocalDate(1992, 5, 25), 
							   				   						   	 new LocalDate(1992, 7, 3),  
							   				   						   	 new LocalDate(1992, 9, 7), //Labor Day
							   				   						   	 new LocalDate(1992, 11, 26), 
							   				   						   	 new LocalDate(1992, 12, 25), 
							   				   						   	// 1993
							   				   						   	 new LocalDate(1993, 1, 1), 
							   				   						   	 new LocalDate(1993, 2, 15), 
							   				   						   	 new LocalDate(1993, 4, 9), //Good Friday
							   				   						   	 new LocalDate(1993, 5, 31), 
							   				   						   	 new LocalDate(1993, 7, 5),  
							   				   						   	 new LocalDate(1993, 9, 6), //Labor Day
							   				   						   	 new LocalDate(1993, 11, 25), 
							   				   						   	 new LocalDate(1993, 12, 24),  
							   				   						   	// 1994
							   				   						   	 new LocalDate(1994, 2, 21), 
							   				   						   	 new LocalDate(1994, 4, 1), //Good Friday 
							   				   						   	 new LocalDate(1994, 4, 27),
							   				   						   	 new LocalDate(1994, 5, 30), 
							   				   						   	 new LocalDate(1994, 7, 4),  
							   				   						   	 new LocalDate(1994, 9, 5),  //Labor Day
							   				   						   	 new LocalDate(1994, 11, 24), 
							   				   						   	 new LocalDate(1994, 12, 26), //Dec 25 on Sunday, so Monday off 
							   				   						   	// 1995
							   				   						   	 new LocalDate(1995, 1, 2),  //Jan 1 on Sunday, so Monday off
							   				   						   	 new LocalDate(1995, 2, 20), 
							   				   						   	 new LocalDate(1995, 4, 14), //Good Friday 
							   				   						   	 new LocalDate(1995, 5, 29), 
							   				   						   	 new LocalDate(1995, 7, 4),  
							   				   						   	 new LocalDate(1995, 9, 4), //Labor Day 
							   				   						   	 new LocalDate(1995, 11, 23), 
							   				   						   	 new LocalDate(1995, 12, 25),  
							   				   						   	// 1996
							   				   						  	 new LocalDate(1996, 1, 1),   
							   				   						  	 new LocalDate(1996, 2, 19), 
							   				   						  	 new LocalDate(1996, 4, 5), //Good Friday  
							   				   						  	 new LocalDate(1996, 5, 27), 
							   				   						  	 new LocalDate(1996, 7, 4),  
							   				   						  	 new LocalDate(1996, 9, 2), //Labor Day  
							   				   						  	 new LocalDate(1996, 11, 28), 
							   				   						  	 new LocalDate(1996, 12, 25), 
							   				   						  	// 1997
							   				   						  	 new LocalDate(1997, 1, 1), 
							   				   						  	 new LocalDate(1997, 2, 17), 
							   				   						  	 new LocalDate(1997, 3, 28), //Good Friday
							   				   						  	 new LocalDate(1997, 5, 26), 
							   				   						  	 new LocalDate(1997, 7, 4), 
							   				   						  	 new LocalDate(1997, 9, 1), //Labor Day
							   				   						  	 new LocalDate(1997, 11, 27), 
							   				   						  	 new LocalDate(1997, 12, 25),  
							   				   						  	// 1998
							   				   						   	 new LocalDate(1998, 1, 1), 
							   				   						   	 new LocalDate(1998, 1, 19), 
							   				   						   	 new LocalDate(1998, 2, 16), 
							   				   						   	 new LocalDate(1998, 4, 10), //Good Friday
							   				   						   	 new LocalDate(1998, 5, 25), 
							   				   						   	 new LocalDate(1998, 7, 3),  
							   				   						   	 new LocalDate(1998, 9, 7), //Labor Day
							   				   						   	 new LocalDate(1998, 11, 26), 
							   				   						   	 new LocalDate(1998, 12, 25), 
							   				   						   	 // 1999
							   				   						   	 new LocalDate(1999,  1, 1), //New Years Day
							   				   						   	 new LocalDate(1999,  1, 18), 
							   				   						   	 new LocalDate(1999,  2, 15), 
							   				   						   	 new LocalDate(1999,  4, 2),  //Good Friday
							   				   						   	 new LocalDate(1999,  5, 31), 
							   				   						   	 new LocalDate(1999,  7, 5), 
							   				   						   	 new LocalDate(1999,  9, 6), //Labor Day
							   				   						   	 new LocalDate(1999, 11, 25), 
							   				   						   	 new LocalDate(1999, 12, 24), 
							   				   						   	 // 2000
							   				   						   	 new LocalDate(2000,  1, 17), 
							   				   						   	 new LocalDate(2000,  2, 21), 
							   				   						   	 new LocalDate(2000,  4, 21), //Good Friday
							   				   						   	 new LocalDate(2000,  5, 29), 
							   				   						   	 new LocalDate(2000,  7, 4), 
							   				   						   	 new LocalDate(2000,  9, 4), //Labor Day
							   				   						   	 new LocalDate(2000, 11, 23), //Thanksgiving
							   				   						   	 new LocalDate(2000, 12, 25),  //Christmas
							   				   						   	 // 2001
							   				   						   	 new LocalDate(2001, 1, 1), //New Years Day
							   				   						   	 new LocalDate(2001, 1, 15), 
							   				   						   	 new LocalDate(2001, 2, 19), 
							   				   						   	 new LocalDate(2001, 4, 13), //Good Friday
							   				   						   	 new LocalDate(2001, 5, 28), 
							   				   						   	 new LocalDate(2001, 7, 4), 
							   				   						   	 new LocalDate(2001, 9, 3), //Labor Day
							   				   						   	 new LocalDate(2001, 9, 11), //Extra holiday
							   				   						   	 new LocalDate(2001, 9, 12),  //Extra holiday
							   				   						   	 new LocalDate(2001, 9, 13),  //Extra holiday
							   				   						   	 new LocalDate(2001, 9, 14),  //Extra holiday
							   				   						   	 new LocalDate(2001, 11, 22),  
							   				   						   	 new LocalDate(2001, 12, 25),
							   				   						   	 // 2002
							   				   						   	 new LocalDate(2002,  1, 1),  //Jan 1 on Tuesday
							   				   						   	 new LocalDate(2002,  1, 21), 
							   				   						   	 new LocalDate(2002,  2,18), 
							   				   						   	 new LocalDate(2002,  3, 29), //Good Friday
							   				   						   	 new LocalDate(2002,  5, 27), 
							   				   						   	 new LocalDate(2002,  7, 4), 
							   				   						   	 new LocalDate(2002,  9, 2), //Labor Day
							   				   						   	 new LocalDate(2002, 11, 28), 
							   				   						   	 new LocalDate(2002, 12, 25),  
							   				   						   	 // 2003
							   				   						   	 new LocalDate(2003, 1, 1), 
							   				   						   	 new LocalDate(2003, 1, 20), 
							   				   						   	 new LocalDate(2003, 2, 17), 
							   				   						   	 new LocalDate(2003, 4, 18), //Good Friday
							   				   						   	 new LocalDate(2003, 5, 26), 
							   				   						   	 new LocalDate(2003, 7, 4), 
							   				   						   	 new LocalDate(2003, 9, 1), //Labor Day
							   				   						   	 new LocalDate(2003, 11, 27), 
							   				   						   	 new LocalDate(2003, 12, 25),  
							   				   						   	// 2004
							   				   						   	 new LocalDate(2004, 1, 1), 
							   				   						   	 new LocalDate(2004, 1, 19), 
                                                                       new LocalDate(2004, 2, 16), 
                                                                       new LocalDate(2004, 4,  9), //Good Friday  
                                                                       new LocalDate(2004, 5, 31), 
                                                                       new LocalDate(2004, 6, 11), //Ronald Regan memorial day  
                                                                       new LocalDate(2004, 7, 5), //Independence Day is Sunday, so Monday is off  
                                                                       new LocalDate(2004, 9, 6), //Labor Day  
                                                                       new LocalDate(2004, 11, 25), //Thanksgiving  
                                                                       new LocalDate(2004, 12, 24), //Christmas is Saturday, so Friday is off     
                                                                       // 2005
                                                                       new LocalDate(2005, 1, 17), 
                                                                       new LocalDate(2005, 2, 21), 
                                                                       new LocalDate(2005, 3, 25), //Good Friday
                                                                       new LocalDate(2005, 5, 30), 
                                                                       new LocalDate(2005, 7, 4), 
                                                                       new LocalDate(2005, 9, 5), //Labor Day    
                                                                       new LocalDate(2005, 11, 24),  
                                                                       new LocalDate(2005, 12, 26), //Xmas is Sunday.  Monday is off 
                                                                       //2006
                                                                       new LocalDate(2006, 1, 2), //Sunday Jan 1st.  Monday is off
                                                                       new LocalDate(2006, 1, 16), 
                                                                       new LocalDate(2006, 2, 20), 
                                                                       new LocalDate(2006, 4, 14), 
                                                                       new LocalDate(2006, 5, 29), 
                                                                       new LocalDate(2006, 7, 4),                                                                          
                                                                       new LocalDate(2006, 9, 4), //Labor Day       
                                                                       new LocalDate(2006, 11, 23), 
                                                                       new LocalDate(2006, 12, 25), 
                                                                       // 2007
                                                                       new LocalDate(2007, 1, 1), 
                                                                       new LocalDate(2007, 1, 15), 
                                                                       new LocalDate(2007, 2, 19), 
                                                                       new LocalDate(2007, 4, 6),  //Good Friday    
                                                                       new LocalDate(2007, 5, 28), 
                                                                       new LocalDate(2007, 7, 4), 
                                                                       new LocalDate(2007, 9, 3), //Labor Day       
                                                                       new LocalDate(2007, 11, 22), 
                                                                       new LocalDate(2007, 12, 25), 
                                                                       //2008
                                                                       new LocalDate(2008, 1, 1), 
                                                                       new LocalDate(2008, 1, 21), 
                                                                       new LocalDate(2008, 2, 18), 
                                                                       new LocalDate(2008, 3, 21), //Good Friday    
                                                                       new LocalDate(2008, 5, 26), 
                                                                       new LocalDate(2008, 7, 4), 
                                                                       new LocalDate(2008, 9, 1), //Labor Day     
                                                                       new LocalDate(2008, 11, 27), 
                                                                       new LocalDate(2008, 12, 25), 
                                                                       //2009
                                                                       new LocalDate(2009, 1, 1), 
                                                                       new LocalDate(2009, 1, 19), 
                                                                       new LocalDate(2009, 2, 16), 
                                                                       new LocalDate(2009, 4, 10), //Good Friday    
                                                                       new LocalDate(2009, 5, 25), 
                                                                       new LocalDate(2009, 7, 3), //4th is Saturday.  So Friday the 3rd is off
                                                                       new LocalDate(2009, 9, 7), //Labor Day      
                                                                       new LocalDate(2009, 11, 26), 
                                                                       new LocalDate(2009, 12, 25), 
                                                                       //2010
                                                                       new LocalDate(2010, 1, 1), 
                                                                       new LocalDate(2010, 1, 18), 
                                                                       new LocalDate(2010, 2, 15), 
                                                                       new LocalDate(2010, 4, 2), //Good Friday    
                                                                       new LocalDate(2010, 5, 31), 
                                                                       new LocalDate(2010, 7, 5), // July 4 is Sunday, so July 5th is off.                                                                  
                                                                       new LocalDate(2010, 9, 6), //Labor Day      
                                                                       new LocalDate(2010, 11, 25), 
                                                                       new LocalDate(2010, 12, 24), // Christmas is Saturday.  Friday Dec 24th is off             
                                                                       //2011
                                                                       new LocalDate(2011, 1, 17), 
                                                                       new LocalDate(2011, 2, 21), // Washington's bday
                                                                       new LocalDate(2011, 4, 22), 
                                                                       new LocalDate(2011, 5, 30),    //Memorial day                                 
                                                                       new LocalDate(2011, 7, 4), // July 4 is Monday
                                                                       new LocalDate(2011, 9, 5), //Labor Day                                                                    
                                                                       new LocalDate(2011, 11, 24), //Thanksgiving   
                                                                       new LocalDate(2011, 12, 26), // Christmas is Sunday.  Monday off
                                                                       //2012
                                                                       new LocalDate(2012, 1, 2), // New years day is a Sunday.  Monday off
                                                                       new LocalDate(2012, 1, 16), //MLK bday
                                                                       new LocalDate(2012, 2, 20), // Washington's bday                                                                
                                                                       new LocalDate(2012, 4, 6), 
                                                                       new LocalDate(2012, 5, 28),    //Memorial day                                 
                                                                       new LocalDate(2012, 7, 4), // July 4 is Wednesday
                                                                       new LocalDate(2012, 9, 3), //Labor Day                                                                    
                                                                       new LocalDate(2012, 11, 22),
                                                                       new LocalDate(2012, 12, 25),
                                                                       // 2013
                                                                       new LocalDate(2013, 1, 1),
                                                                       new LocalDate(2013, 1, 21), //MLK bday
                                                                       new LocalDate(2013, 2, 18), //President's Day                                                                 
                                                                       new LocalDate(2013, 3, 29), //Good Friday     
                                                                       new LocalDate(2013, 5, 27),    //Memorial day                                 
                                                                       new LocalDate(2013, 7, 4),
                                                                       new LocalDate(2013, 9, 2), //Labor Day    
                                                                       new LocalDate(2013, 11, 28), //Thanksgiving                                                                
                                                                       new LocalDate(2013, 12, 25)
                                                                       );

}
