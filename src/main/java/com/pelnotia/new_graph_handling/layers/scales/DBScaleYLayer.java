/*
 * Labels the rows of the Y grid with entries of a fixed table instead of raw numbers: each row's
 * simulated Y value, truncated to int, picks an entry of dbs.
 */
package com.pelnotia.new_graph_handling.layers.scales;

import com.pelnotia.new_graph_handling.Constants;
import com.pelnotia.sys_abstraction.Dimension;

public class DBScaleYLayer extends ScaleYLayer
{
		int[] dbs ={40,50,55,60,65,70,75,80,85,90,100};
	
		protected void drawVerticalScalars()
		{
			p.setColor(Constants.MAIN_FONT_COLOR);
			for(double i = h;i >= DYN_GRID_BOX.getHeight()/2;i-=DYN_GRID_BOX.getHeight())
			{
				double tempy = y+i;
				// The truncated simulated Y is used as an index, so it must lie in 0..10; for
				// example 3.7 becomes 3 and prints 60.
				int index = (int)screen.toSimulatedY(tempy);
				String s = ""+dbs[index];
				
				Dimension size = p.getStringSizeH(s, (int) DYN_GRID_BOX.getHeight()/2, dimension);
				int width = (int) size.getWidth();
				int height = (int) size.getHeight();
				
				p.paintStringH(s, x-width-5,(int) (tempy-height), (int) GRID_BOX.getHeight()/2);

			}
		}
	
}
