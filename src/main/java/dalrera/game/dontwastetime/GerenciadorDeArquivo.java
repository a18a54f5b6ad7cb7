/*
 * Keeps a single number as text in one private app file named at construction. The gravarPontos
 * overloads and reiniciar each replace the whole file. getPontos and getPontosAsFloat read back
 * only its first line and return 0 when the file is missing or cannot be read, since
 * FileNotFoundException is an IOException.
 */
package dalrera.game.dontwastetime;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GerenciadorDeArquivo {
	
	private FileInputStream input = null;
	private FileOutputStream output = null;
	private Jogo jogo;
	private String nome_arquivo;
	
	
	public GerenciadorDeArquivo(Jogo jogo, String nome_arquivo ){
		this.jogo = jogo;
		this.nome_arquivo = nome_arquivo;
	}
	
	public int getPontos(){
		int pontos = 0;
		try{
			input = jogo.getContext().openFileInput(nome_arquivo);
			BufferedReader breader = new BufferedReader( new InputStreamReader(input) );
			String linha = breader.readLine();
			if( linha!=null ){
				// An empty file yields a null line, so the result stays 0.
				pontos = Integer.parseInt(linha);
			}
			input.close();
		}catch(IOException e){
			pontos = 0;
		}
		return pontos;
	}
	
	public float getPontosAsFloat(){
		float pontos = 0;
		try{
			input = jogo.getContext().openFileInput(nome_arquivo);
			BufferedReader breader = new BufferedReader( new InputStreamReader(input) );
			String linha = breader.readLine();
			if( linha!=null ){
				// Also reads values written by the int overload; for example "42" parses to 42.0.
				pontos = Float.parseFloat(linha);
			}
			input.close();
		}catch(IOException e){
			pontos = 0;
		}
		return pontos;
	}
	
	public void gravarPontos( int pontos ){
		try{
			output = jogo.getContext().openFileOutput(nome_arquivo,Context.MODE_PRIVATE);
			// Written with no newline; for example 42 becomes "42", which getPontos reads back as
			// its first line.
			output.write((pontos+"").getBytes() );
			output.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public void gravarPontos( String pontos ){
		try{
			output = jogo.getContext().openFileOutput(nome_arquivo,Context.MODE_PRIVATE);
			// Writes the text as given, so the caller must keep it to one numeric line for the
			// readers to parse it.
			output.write(pontos.getBytes() );
			output.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Grava "0" no arquivo nome_arquivo
	 */
	public void reiniciar(){
		try{
			output = jogo.getContext().openFileOutput(nome_arquivo,Context.MODE_PRIVATE);
			output.write( ("0").getBytes() );
			output.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
}
