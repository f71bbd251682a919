/*
 * Runs the game's shell: it shows a logo, then builds the game canvas, the main and pause menus
 * and the high-score, help and about screens, and moves between them as commands arrive. It also
 * reads resources out of one packed "/data" resource, indexed once and then read mostly forward
 * through a single stream. The game loop runs on its own thread and ends the application when it
 * returns. A field records which list a sub-screen came from, so that its back command returns to
 * the right menu.
 */
package gm;

import com.lm.nttdocomo.ui.Display;
import com.lm.nttdocomo.ui.IApplication;

import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Acts as both the listener for every menu and form and the Runnable that saves a high score off
 * the command callback.
 */
public class GameApp extends IApplication implements CommandListener, Runnable {
  
  GameView mainclass;
  List menu, pausemenu;
  private Form highscores;
  /**
   * Records the list that opened the current sub-screen: 1 for the main menu, 2 for the pause
   * menu.
   */
  int whatmenu;
  
  private String locale;    // Locale string
  public LocalHighscoreMgmt highMgmt;
  
  String[] menus={"开始新游戏","最高分","帮助","关于","退出游戏"};
  String pausemenus[] = {"继续游戏","开始新游戏","最高分","帮助","关于","退出游戏"};
  private String nick;
  Logo logo;
  
  //对于所有资源文件进行数据连续包处理开始
  int[] starts;
  /**
   * Each entry's packed byte count; as a short, one entry can hold at most 32767 bytes.
   */
  short[] lengths;
  String[] names;
  /**
   * Absolute byte position of PackIS in the pack, which lets ReadMap skip forward instead of
   * reopening.
   */
  int cpoint;
  DataInputStream PackIS;
  //结束
  
  public GameApp() {
    super();
    // Stores the MIDP display in the shared Display wrapper before anything is shown through
    // Display.setCurrent.
    Display.display=javax.microedition.lcdui.Display.getDisplay(this);
    //先给个logo充充门面!:]
    
    Display.setCurrent(logo=new Logo(this));
  }
  
  /**
   * The header begins with its own size, len, and an entry count. Each entry then gives a name, an
   * offset relative to the header's end and a length. With len=100 and a stored offset of 20, the
   * entry starts at absolute byte 120.
   */
  void indexMap() throws Exception 
  {
      PackIS = new DataInputStream(getClass().getResourceAsStream("/data"));
      short len = PackIS.readShort();
      names = new String[PackIS.readShort()];
      starts = new int[names.length];
      lengths = new short[names.length];
      for (int i = 0; i < names.length; i++) {
          names[i] = PackIS.readUTF();
          starts[i] = PackIS.readInt() + len;
          lengths[i] = PackIS.readShort();
      }
      // The stream now sits just past the header, provided len matches the bytes the header loop
      // actually read.
      cpoint=len;
  }

  /**
   * Finds the entry by a linear name search. It reuses the open stream when the target lies at or
   * after cpoint. Otherwise it reopens from byte 0, because the stream cannot seek backward.
   * Example: with cpoint=100 and the entry at 120, it skips 20 bytes; with the entry at 80, it
   * reopens and skips 80.
   */
  byte[] ReadMap(String name) throws Exception 
  {
      for (int i = 0; i < names.length; i++) {
          if (names[i].equals(name)) {
              if(PackIS==null||cpoint>starts[i]) {
                if(PackIS!=null) PackIS.close();
                PackIS = new DataInputStream(getClass().getResourceAsStream("/data"));
                PackIS.skipBytes(starts[i]);
              }
              else {
                  if (cpoint <= starts[i]) {
                      PackIS.skipBytes(starts[i] - cpoint);
                  }
              }
              byte[] bytes = new byte[lengths[i]];
              PackIS.readFully(bytes);
              // Keeps cpoint in step with the stream, so the next lookup computes a correct skip.
              cpoint = starts[i] + lengths[i];
              
              return bytes;
          }
      }
      // Also thrown when names is still null? No: that call fails with a NullPointerException
      // before this point if indexMap has not run.
      throw new Exception("no img:"+name);
  }

  Image toImage(byte[] bytes) throws Exception
  {
      Image img=Image.createImage(bytes, 0, bytes.length);
      System.gc();
      return img;
  }

  /**
   * Drops the first character before the lookup, so "/x" looks up entry "x". Any failure,
   * including a missing entry, is reported as a null image.
   */
  Image Loadimage(String s) //载入资源
  {
      try 
      {
          return toImage(ReadMap(s.substring(1)));
      }
      catch(Exception e) 
      {
          System.out.println("can not load Image " + s);
          return null;
      }
  }
  
  void onLogoFinished() { //logo显示完毕后调用
    //底下两句卸下Logo,设置垃圾回收
    logo=null;
    System.gc();
    
    start();
  }
  
  public void start() {//正式开始游戏
    locale = "cn";
    
    highMgmt = new LocalHighscoreMgmt();
    Font f=null;
    // Picks the largest proportional font whose height is at most 12 pixels, and falls back to the
    // small size when neither large nor medium fits.
    if(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_LARGE).getHeight()<=12)
      f=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_LARGE);
    else if(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM).getHeight()<=12)
      f=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
    else f=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    
    Display.setCurrent(mainclass=new GameView());
    final Font font=f;
    final Graphics graphics=mainclass.getGraphics();
    graphics.setFont(font);
    //把游戏画布平移到屏幕中央,简化程序量
    graphics.translate((mainclass.getWidth()-120)/2,(mainclass.getHeight()-120)/2);
    
    // Slot 0 is null until a score exists; hiScore holds the best score.
    if(highMgmt.getHighscores()[0]!=null) mainclass.hiScore=highMgmt.getHighscores()[0].getScore();
    
    menu=new List("坚果之恋",List.IMPLICIT);
    for(int i=1;i<6;i++) {
      menu.append(menus[i-1],null);
    }
    menu.setCommandListener(this);
    
    pausemenu=new List("坚果之恋",List.IMPLICIT);
    for(int i=1;i<7;i++) {
      pausemenu.append(pausemenus[i-1],null);
    }
    pausemenu.setCommandListener(this);
    
    // The game loop runs here until mainclass.main returns, and then the whole application
    // terminates.
    new Thread(){
      public void run(){
        mainclass.main(graphics,font,font.getBaselinePosition());
        terminate();//退出游戏
      }
    }.start();
  }
  
   
  //载入显示游戏中按ok键调出的菜单
  public void   MyPause() {
    // The system may pause while the splash shows, before start() makes the game canvas.
    if(mainclass==null) return;
    mainclass.pause=true;
    mainclass.resetKeypadState();
  }
  //载入显示游戏菜单
  public void   notifyMenu() {
    // Marks the game as in menu mode before the main list replaces the canvas.
    mainclass.menu=true;
    Display.setCurrent(menu);
  }
  //载入显示游戏中的菜单 ok键
  public void notifyPauseMenu() {
    Display.setCurrent(pausemenu);
  }
  
  public void notifyGameOver() {
    //process highscore here!
    mainclass.menu=true;
    
    // A zero score never asks for a name. A qualifying score shows a form whose second item, index
    // 1, is the text field that commandAction reads back.
    if(mainclass.nScore>0&&highMgmt.isInHighscore(mainclass.nScore)) {
      //如果新产生最高分,弹出输入姓名框
      
      Form enterName=new Form("输入最高分");
      for(int i=1;i<3;i++) {
        if(i==2) enterName.append(new TextField("你的名字:", "", 12,TextField.ANY));
          else enterName.append("新的最高分记录\n");
      }
      enterName.addCommand(new Command("确定", Command.OK, 1));
      enterName.setCommandListener(this);
      Display.setCurrent(enterName);
    } else {
      // Selects the high-score entry and fires the list command directly, so the table is shown
      // without user input.
      menu.setSelectedIndex(1,true);
      commandAction(List.SELECT_COMMAND,menu);
    }
  }
  
  //菜单回车
  public void commandAction(Command com, Displayable disp) { 
    // Dispatch checks the source screen first; the label is used only for forms.
    String s=com.getLabel();
    if(disp==menu) {
      System.out.println("menu");
      switch(menu.getSelectedIndex()){
        case 0:{//"开始新游戏";
          // Starting from the main menu leaves the canvas in play mode; directIn is raised for the
          // game loop to act on.
          mainclass.directIn=true;
          mainclass.menu=false;
          Display.setCurrent(mainclass);
        }
        break;
        case 1:{//"最高分";
          highscores=new Form("最高分");
          LocalHighscoreMgmt.Entry[] e=highMgmt.getHighscores();
          // Only filled slots are listed, and numbering keeps slot positions, so an empty slot
          // leaves a gap in the numbers.
          for(int i=0;i<e.length;i++) {
            if(e[i]!=null) {
              highscores.append((i+1)+". "+e[i].getName()+" "+e[i].getScore()+"\n");
            }
          }
          if(highscores.size()==0) {
            highscores.append("还没有最高分记录");
          }
          highscores.addCommand(new Command("返回", Command.BACK, 2));
          highscores.setCommandListener(this);
          whatmenu=1;
          Display.setCurrent(highscores);
        }
        break;
        case 2:{//"帮助";
          Form forHelp = new Form("帮助");
  
          forHelp.append("游戏描述：\n操作\"牛奶\"，获取所有的水果，回到\"酸奶酪\"的家里。\n");
          
          forHelp.append("游戏使用规则：\n玩家通过操作小猪，吃掉屏幕上所有的水果，然后赶到小屋与他女友相会，即过关的游戏。\n");
          
          forHelp.append("游戏操作方法：\n数字[2]键，向上移动。数字[8]键，向下移动。数字[4]键，向左移动。数字[6]键，向右移动。同时也可用四方向键进行操作。数字\n[5]键或接听键，向上跳跃。数字\n[1]键，向左方斜跳。数字[3]键，向右方斜跳。\n");
          
          forHelp.append("联系我们\n");
          forHelp.append("客服电话：\n");
          forHelp.append("010-55501234\n");
          forHelp.append("客服E-MAIL：\n");
          forHelp.append("support@company.example\n");
          
          
          forHelp.addCommand(new Command("返回", Command.BACK, 1));
          forHelp.setCommandListener(this);
          whatmenu=1;
          Display.setCurrent(forHelp);
        }
        break;
        case 3:{//"关于";
          about aboutForm = new about(this);
          whatmenu=1;
          Display.setCurrent(aboutForm);
        }
        break;
        case 4:{//"退出游戏";
          terminate();//退出游戏
        }
      }
    } else if(disp==pausemenu) {
      System.out.println("pausemenu");
      switch(pausemenu.getSelectedIndex()){
        case 0:{//"继续游戏";
          // Clearing pause lets the game loop continue from where MyPause stopped it.
          mainclass.pause=false;
          Display.setCurrent(mainclass);
        }
        break;
        case 1:{//"开始新游戏";
          mainclass.directIn=true;
          mainclass.menu=false;
          mainclass.pause=false;
          mainclass.back=false;
          mainclass.ispausebegin=2;
          Display.setCurrent(mainclass);
        }
        break;
        case 2:{//"最高分";
          highscores=new Form("最高分");
          LocalHighscoreMgmt.Entry[] e=highMgmt.getHighscores();
          for(int i=0;i<e.length;i++) {
            if(e[i]!=null) {
              highscores.append((i+1)+". "+e[i].getName()+" "+e[i].getScore()+"\n");
            }
          }
          if(highscores.size()==0) {
            highscores.append("还没有最高分记录");
          }
          highscores.addCommand(new Command("返回", Command.BACK, 2));
          highscores.setCommandListener(this);
          whatmenu=2;
          Display.setCurrent(highscores);
        }
        break;
        case 3:{//"帮助";
          Form forHelp = new Form("帮助");
  
          forHelp.append("游戏描述：\n操作\"牛奶\"，获取所有的水果，回到\"酸奶酪\"的家里。\n");
          
          forHelp.append("游戏使用规则：\n玩家通过操作小猪，吃掉屏幕上所有的水果，然后赶到小屋与他女友相会，即过关的游戏。\n");
          
          forHelp.append("游戏操作方法：\n数字[2]键，向上移动。数字[8]键，向下移动。数字[4]键，向左移动。数字[6]键，向右移动。同时也可用四方向键进行操作。数字\n[5]键或接听键，向上跳跃。数字\n[1]键，向左方斜跳。数字[3]键，向右方斜跳。\n");
          
          forHelp.append("联系我们\n");
          forHelp.append("客服电话：\n");
          forHelp.append("010-55501234\n");
          forHelp.append("客服E-MAIL：\n");
          forHelp.append("support@company.example\n");
          
          
          forHelp.addCommand(new Command("返回", Command.BACK, 1));
          forHelp.setCommandListener(this);
          whatmenu=2;
          Display.setCurrent(forHelp);
        }
        break;
        case 4:{ //"关于";
          about aboutForm = new about(this);
          whatmenu=2;
          Display.setCurrent(aboutForm);
        }
        break;
        case 5:
          terminate();//退出游戏
      }
    } else if(s.equals("确定")) {
      // Depends on the name form's item order set in notifyGameOver. A blank or all-space name
      // keeps the form open and saves nothing.
      nick = ((TextField) ((Form) disp).get(1)).getString().trim();
      if(!nick.equals("")) {
        // The save runs on a new thread through run(), so this callback returns at once while a
        // placeholder form shows.
        Display.setCurrent(new Form("保存中"));
        (new Thread(this)).start();
      }
    } else if(s.equals("返回")) {
      // Lists carry no back command here, so in practice only forms reach the else branch, which
      // returns to the list named by whatmenu.
      if(disp==menu||disp==pausemenu) {
        mainclass.menu=false;
        Display.setCurrent(mainclass);
      } else {
        if(whatmenu==1)
          Display.setCurrent(menu);
        else if(whatmenu==2) {
          Display.setCurrent(pausemenu);
        }
      }
    } else if(s.equals("退出")) {
      terminate();//退出游戏
    }
  }
  
  /**
   * Saves the score, then refreshes the canvas's best score from slot 0.
   */
  public void run() {
    highMgmt.saveHighscore(nick, mainclass.nScore);
    mainclass.hiScore = highMgmt.getHighscores()[0].getScore();
    
    menu.setSelectedIndex(1,true);
    pausemenu.setSelectedIndex(2,true);
    // Both lists build their high-score form. The pause-menu call runs last, so its form is the
    // one left showing and whatmenu ends as 2, which makes back return to the pause menu.
    commandAction(List.SELECT_COMMAND,menu);
    commandAction(List.SELECT_COMMAND,pausemenu);
    
  }
  
}
