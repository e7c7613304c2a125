/*
 * Draws a fixed three-part waybill label on a BasePrinter from one PrintData and prints it. The
 * page is set up first, then rules, text and barcodes are placed at hard-coded coordinates, and
 * print is called once at the end. Doubled rules near 688/694 and 1006/1012 separate the parts.
 * Each part carries a vertical tag at x 530 and the recipient block, and, depending on the part,
 * the sender, contents, count, weight and barcode.
 */
package com.norbeto.ttk.model.print;

import android.util.Log;

import com.norbeto.ttk.view.tool.BasePrinter;

public class PrintLable {
	
	/**
	 * The data is logged before any drawing, so if a later printer call throws, its values are
	 * already in the log; no exception is caught here.
	 */
	public static void doPrint(BasePrinter iPrinter, PrintData data){
		 Log.i("print data：",data.toString());
		 iPrinter.pageSetup(600, 1430);
         // Every drawLine here keeps either both x or both y values equal, giving horizontal and
         // vertical rules; the leading 2 and the trailing true are the same on all of them.
         iPrinter.drawLine(2, 0,12,568,12,true);
         iPrinter.drawLine(2, 0,97,568,97,true);
         iPrinter.drawLine(2, 516,97,516,688,true);
         iPrinter.drawLine(2, 380,97,380,177,true);
         iPrinter.drawLine(2, 0,177,516,177,true);
         iPrinter.drawLine(2, 60,177,60,298,true);
         iPrinter.drawLine(2, 0,298,516,298,true);
         iPrinter.drawLine(2, 60,298,60,380,true);
         iPrinter.drawLine(2, 0,380,516,380,true);
         iPrinter.drawLine(2, 0,554,516,554,true);
         iPrinter.drawLine(2, 352,554,352,688,true);
         // A longer value starts further left in a wider box: length 5 keeps x 357 and width 250,
         // and length 6 moves it to x 280 and width 300. A null bigPen throws here.
         if(5<data.bigPen.length()){
        	 iPrinter.drawText(280, 24, 300, 81, data.bigPen, 4, 0, 1, false, false);
         }else{
        	 iPrinter.drawText(357, 24, 250, 81, data.bigPen, 4, 0, 1, false, false);
         }
         iPrinter.drawText(16, 105, 404, 72, data.packName, 4, 0, 1, false, false);
         // The same shift applies to packId: length 3 starts at x 390, and length 2 or less at
         // 420; a null packId throws.
         if(data.packId.length()>2){
        	 iPrinter.drawText(390, 113, 120, 48, data.packId, 4, 0, 1, false, false);
         }else{
        	 iPrinter.drawText(420, 113, 120, 48, data.packId, 4, 0, 1, false, false);
         }
         iPrinter.drawText(530, 340, 24, 72, "派  件  联", 2, 0, 0, false, false);
         iPrinter.drawText(18, 213, 24, 48, "收件", 2, 0, 0, false, false);
         iPrinter.drawText(76, 185, 432, 24, data.recvName + " " +data.recvPhone, 2, 0, 1, false, false);
         iPrinter.drawText(76, 220, 432, 81, data.recvAddress, 2, 0, 1, false, false);
         iPrinter.drawText(18, 312, 24, 48, "寄件", 2, 0, 0, false, false);
         iPrinter.drawText(76, 306, 432, 24, data.sendName + " " +data.sendPhone, 2, 0, 0, false, false);
         iPrinter.drawText(76, 330, 432, 37, data.sendAddress, 2, 0, 0, false, false);
         // The first part's barcode uses a last argument of 110, twice the 55 used for the third
         // part's barcode, and its number is printed again just below it.
         iPrinter.drawBarCode(61,391,data.packBarcode, 0x01, 0, 0x04, 110);
         iPrinter.drawText(160, 505, 333, 24, data.packBarcode, 3, 0, 1, false, false);

         iPrinter.drawText(16, 562, 331, 126, "快件送达收件人地址，经收件人或寄件人允许的代收人签字，视为送达您的签字代表您已经验收此包裹，" +
         "并已确认商品信息无误，包装完好没有划痕、破损等表面质量问题。", 1, 0, 0, false, false);
         iPrinter.drawText(360, 562, 123, 24, "签收人:", 2, 0, 0, false, false);
         iPrinter.drawText(360, 612, 123, 94, "时间:", 2, 0, 0, false, false);
         // Doubled rules at 688 and 694 close the first part; the same pattern at 1006 and 1012
         // closes the second.
         iPrinter.drawLine(2, 0,688,568,688,true);
         iPrinter.drawLine(2, 0,694,568,694,true);
         iPrinter.drawLine(2, 0,749,568,749,true);
         iPrinter.drawLine(2, 60,749,60,1006,true);
         iPrinter.drawLine(2, 516,749,516,1006,true);
         iPrinter.drawLine(2, 60,749,60,852,true);
         iPrinter.drawLine(2, 0,852,516,852,true);
         iPrinter.drawLine(2, 60,852,60,948,true);
         iPrinter.drawLine(2, 60,948,516,948,true);
         iPrinter.drawLine(2, 280,948,280,998,true);
         // Only the second part prints the waybill and order numbers together on one line, and it
         // has no barcode.
         iPrinter.drawText(36, 709, 504, 24, "运单号:"+data.packBarcode+"   "+"订单号:"+data.orderId, 1, 0, 1, false, false);
         iPrinter.drawText(530, 813, 24, 72, "收  件  联", 2, 0, 0, false, false);
         iPrinter.drawText(18, 776, 24, 48, "收件", 2, 0, 0, false, false);
         iPrinter.drawText(76, 757, 432, 24, data.recvName + " " +data.recvPhone, 2, 0, 1, false, false); 
    	 iPrinter.drawText(76, 790, 432, 63, data.recvAddress, 2, 0, 1, false, false);
         iPrinter.drawText(18, 900, 24, 48, "内容", 2, 0, 0, false, false);
         iPrinter.drawText(76, 860, 432, 88, data.packContent, 2, 0, 0, false, false);
         iPrinter.drawText(76, 964, 212, 42, "数量: "+ data.packCount, 2, 0, 0, false, false);
         iPrinter.drawText(296, 964, 212, 42, "重量: "+ data.packWeight+"KG", 2, 0, 0, false, false);
         iPrinter.drawLine(2, 0,1006,568,1006,true);
         iPrinter.drawLine(2, 0,1012,568,1012,true);
         iPrinter.drawLine(2, 0,1105,568,1105,true);
         iPrinter.drawLine(2, 60,1105,60,1452,true);
         iPrinter.drawLine(2, 516,1105,516,1452,true);
         iPrinter.drawLine(2, 60,1115,60,1245,true);
         iPrinter.drawLine(2, 0,1235,516,1235,true);
         iPrinter.drawLine(2, 60,1245,60,1327,true);
         iPrinter.drawLine(2, 0,1317,516,1317,true);
         iPrinter.drawLine(2, 60,1327,60,1404,true);
         iPrinter.drawLine(2,60,1390,516,1390,true);
         iPrinter.drawLine(2,280, 1390,280,1452,true);
         // The third part repeats the barcode at the top right, with the number printed below it
         // at y 1081.
         iPrinter.drawBarCode(330, 1022, data.packBarcode, 0x01, 0, 0x02, 55);
         iPrinter.drawText(369, 1081, 222, 24, data.packBarcode, 2, 0, 1, false, false);
         iPrinter.drawText(530, 1224, 24, 72, "寄  件  联", 2, 0, 0, false, false);
         iPrinter.drawText(18, 1146, 24, 48, "收件", 2, 0, 1, false, false);
         iPrinter.drawText(76, 1123, 432, 24, data.recvName + " " +data.recvPhone, 2, 0, 1, false, false); 
    	 iPrinter.drawText(76, 1155, 432, 90, data.recvAddress, 2, 0, 1, false, false);
         iPrinter.drawText(18, 1252, 24, 48, "寄件", 2, 0, 0, false, false);
         iPrinter.drawText(76, 1243, 432, 18, data.sendName + " " +data.sendPhone, 2, 0, 0, false, false);
         iPrinter.drawText(76, 1265, 432, 48, data.sendAddress, 2, 0, 0, false, false);
         iPrinter.drawText(18, 1355, 24, 48, "内容", 2, 0, 0, false, false);
         iPrinter.drawText(76, 1335, 432, 69, data.packContent, 2, 0, 0, false, false);
         iPrinter.drawText(76, 1400, 212, 40, "数量: "+ data.packCount, 2, 0, 0, false, false);
         iPrinter.drawText(296, 1400, 212, 40, "重量: "+ data.packWeight+"KG", 2, 0, 0, false, false);
         iPrinter.drawLine(2, 0,1452,568,1452,true);
         // Issued last, once every element above has been placed on the page.
         iPrinter.print(1,1);
	}

}
