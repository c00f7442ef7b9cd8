/*
 * Binds each menu entry to an id, a title string resource, an icon drawable resource and an
 * enabled flag, and turns the resource ids into text or a Drawable through a Context. The fields
 * live on enum singletons and have public setters, so a change made through any setter is seen by
 * every caller in the process. budMenus holds all thirteen constants and is handed out either as a
 * fresh copy or as the shared set itself.
 */
package com.calveza.airport.enums;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.calveza.airport.R;

import java.util.EnumSet;

public enum AppMenuItems {
	
	HOME( 	1, R.string.menu_home, R.drawable.ic_menu_home , true),
	FLIGHTS(2, R.string.menu_flights, R.drawable.ic_menu_flights , true),
	PARKING(3, R.string.menu_parking, R.drawable.ic_menu_parking, true),
	TRANSPORT(5, R.string.menu_transport, R.drawable.ic_icon_transport, true),
	SHOPPING(4, R.string.menu_shopping, R.drawable.ic_menu_shopping, true),
	BAGGAGE(6,R.string.menu_baggage, R.drawable.ic_menu_baggage, true),
	ATTHEAIRPORT(7,R.string.menu_at_the_airport, R.drawable.ic_menu_at_the_airport, true),
	SERVICES(8,R.string.menu_services, R.drawable.ic_menu_services, true),
	MAP(9,R.string.menu_map, R.drawable.ic_menu_map, true),
	NEWS(10,R.string.menu_news, R.drawable.ic_menu_news, true),
	MESSAGES(11,R.string.menu_messages, R.drawable.notification_icon, true),
	CONTACT(12,R.string.menu_contact, R.drawable.ic_menu_contact, true),
	APP(13,R.string.menu_app, R.drawable.ic_menu_app, true)
	;
	
	/**
	 * EnumSet iterates in declaration order, not in the order given to of() and not by id, so
	 * TRANSPORT (id 5) comes before SHOPPING (id 4).
	 */
	private static final EnumSet<AppMenuItems> budMenus = EnumSet.of(HOME, FLIGHTS, PARKING, SHOPPING, BAGGAGE, TRANSPORT, ATTHEAIRPORT, SERVICES, MAP, NEWS, MESSAGES, CONTACT, APP);
	
	// Enum mezõk
	private int id;
	private int title;
	private int icon;
	private boolean enabled;
	
	AppMenuItems(int idparam, int titleparam,int iconparam, boolean enabledparam){
		this.setId(idparam);
		this.title = titleparam;
		this.setIcon(iconparam);
		this.setEnabled(enabledparam);
	}
	
	public static EnumSet<AppMenuItems> getBudMenus() {
		return EnumSet.copyOf(budMenus);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTitle() {
		return title;
	}
	
	public String getTitleText(Context context) {
		return context.getResources().getString(title);
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public Drawable getIcon(Context context) {
		return context.getResources().getDrawable(icon);
	}
	
	public int getIconInt(Context context) {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}	

	/**
	 * Unlike getBudMenus, this returns the shared set itself, so adding or removing through it
	 * changes what both methods return afterward.
	 */
	public static EnumSet<AppMenuItems> getBudmenus() {
		return budMenus;
	}
	
	
	
	
}
